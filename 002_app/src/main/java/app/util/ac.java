package app.util;

/***************************************************************************
 * A closed interval [a,b], where {@code a <= b}, or the empty interval.
 * A closed interval contains its endpoints.
 *
 */
public class ac {
  ///////////////////////////////////////////////////////////////////////////
  // PRIVATE VARIABLES
  private boolean empty;
  private double start;
  private double end;
  /**
   * Cached result of the class lookup in equals, loaded on first use.
   */
  static Class segmentClass;

  ///////////////////////////////////////////////////////////////////////////
  // STATIC MEMBERS

  /***************************************************************************
   * Computes the intersection of two intervals.
   * If they do not overlap, the empty interval is returned.
   */
  public static ac intersect(ac first, ac second) {
    return first.intersection(second);
  }

  ///////////////////////////////////////////////////////////////////////////
  // PUBLIC METHODS

  public ac() {
    this.empty = true;
  }

  /**
   * Argument order does not matter; the smaller value becomes the start.
   */
  public ac(double a, double b) {
    this.setRange(a,b);
  }

  public boolean isEmpty() {
    return this.empty;
  }

  public double getStart() {
    if (this.empty) {
      throw new IllegalStateException("An empty segment has no start.");
    }
    return this.start;
  }

  public double getEnd() {
    if (this.empty) {
      throw new IllegalStateException("An empty segment has no end.");
    }
    return this.end;
  }

  /**
   * An empty interval and a single point [a, a] both have length 0.
   */
  public double getLength() {
    return this.empty ? 0 : this.end - this.start;
  }

  /**
   * If a is greater than b, swaps a and b.
   */
  public void setRange(double a, double b) {
    if (a <= b) {
      this.start = a;
      this.end = b;
    }
    else {
        this.start = b;
        this.end = a;
    }
    this.empty = false;
  }

  /**
   * Determines whether the two intervals overlap.
   */
  public boolean overlaps(ac other) {
    if (this.isEmpty() || other.isEmpty()) {
      return false;
    }
    else {
      // Endpoints count, so [0, 1] and [1, 2] overlap and intersect in [1, 1].
      return !(this.end < other.start || other.end < this.start);
    }
  }

  /**
   * Computes the intersection of two intervals.
   * If they do not overlap, the empty interval is returned.
   */
  public ac intersection(ac other) {
    if (!this.overlaps(other)) return new ac();
    // After the swap, lower starts first, e.g. [0, 5] with [3, 8] gives [3, 5], and [0, 10] with
    // [2, 4] gives [2, 4].
    ac lower = this;
    ac upper = other;
    if (lower.getStart() > upper.getStart()) {
      ac t = lower;
      lower = upper;
      upper = t;
    }

    return new ac(upper.start, Math.min(lower.end, upper.end));
  }

  /**
   * Builds a new instance rather than calling super.clone.
   */
  public Object clone() {
    if (this.empty) return new ac();
    return new ac(this.start, this.end);
  }

  public boolean equals(Object o) {
    // A null argument throws NullPointerException from getClass. Only objects of the class loaded
    // by that name can be equal.
    if (o.getClass() != (segmentClass == null ? (segmentClass = classForName("app.util.ac")) : segmentClass)) {
      return false;
    }
    ac other = (ac)o;
    if (other.empty && this.empty) {
      return true;
    }
    if (other.empty || this.empty) {
      return false;
    }
    return other.start == this.start && other.end == this.end;
  }

  public int hashCode() {
    if (this.empty) {
      return 0;
    }
    // Adding 0.0 maps -0.0 to 0.0, matching the == comparison in equals.
    long s = Double.doubleToLongBits(this.start + 0.0);
    long e = Double.doubleToLongBits(this.end + 0.0);
    return 31 * (int)(s ^ (s >>> 32)) + (int)(e ^ (e >>> 32));
  }

  public String toString() {
    return this.empty ? "[]" : "[" + this.start + ", " + this.end + "]";
  }


  ///////////////////////////////////////////////////////////////////////////
  // STATIC METHODS
  /**
   * Loads a class by name, turning a missing class into a NoClassDefFoundError.
   */
  final static Class classForName(String name)
  {
    try
    {
      return Class.forName(name);
    }
    catch (ClassNotFoundException ex)
    {
      throw new NoClassDefFoundError(ex.getMessage());
    }
  }

}
