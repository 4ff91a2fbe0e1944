package app.util;

/**
 * An Extent represents a contiguous range of a one-dimensional coordinate
 * system. It consists of a start position and a length.
 *
 */

public class Extent
{
	private long	start,end;
	private boolean empty;

	/**
	 * Constructor creating an empty extent.
	 */
	public Extent()
	{
	empty = true;
	}


	/**
	 * Constructor accepting a start and length.
	 *
	 * @param start start position of the extent
	 * @param length length of the extent
	 */
	public Extent(long start, long length)
	{
	// Bounds are inclusive: start 10 with length 5 covers 10 through 14.
	setRange(start, length);
	}


	/**
	 * Indicates if this extent is empty.
	 */
	public boolean isEmpty()
	{
	return empty;
	}


	public long getStart()
	{
	if (empty)
		throw new IllegalStateException("An empty extent has no start.");

	return start;
	}

	public long getEnd()
	{
	if (empty)
		throw new IllegalStateException("An empty extent has no end.");

	return end;
	}

	public long getLength()
	{
	// Inclusive bounds add one: [10, 14] has length 5.
	return empty ? 0 : end - start + 1;
	}


	public void setRange(long start, long length)
	{
	this.start = start;
	this.end = start + length - 1;
	empty = false;
	}


	public boolean overlaps(Extent that)
	{
	if (this.isEmpty() || that.isEmpty())
		return false;

	// Extents that share even one endpoint overlap, e.g. [1, 5] and [5, 9].
	return start <= that.end && that.start <= end;
	}


	public Extent intersect(Extent that)
	{
	if (!overlaps(that))
		return new Extent();

	Extent first = this;
	Extent second = that;

	// Order so the second starts later; the result runs from that later start to the earlier end,
	// e.g. [2, 9] and [5, 12] give [5, 9].
	if (first.getStart() > second.getStart())
	{
		Extent tmp = first;
		first = second;
		second = tmp;
	}

	return new Extent(second.start,
					  Math.min(first.end, second.end) - second.start + 1);
	}



	public static Extent intersectOf(Extent w, Extent t) { return w.intersect(t); }


	public Object clone()
	{
	// Rebuilt from its length, so the copy has the same inclusive end.
	return empty ? new Extent() : new Extent(start, end - start + 1);
	}


	public boolean equals(Object that)
	{
	// Exact class match, so a subclass instance never equals an Extent.
	if (that == null || that.getClass() != Extent.class)
		return false;

	Extent that2 = (Extent) that;

	// All empty extents are equal to one another.
	if (that2.empty && empty)
		return true;
	else if (that2.empty || empty)
		return false;

	return that2.start == start && that2.end == end;
	}


	public int hashCode()
	{
	if (empty)
		return 0;

	return 31 * (int) (start ^ (start >>> 32)) + (int) (end ^ (end >>> 32));
	}


	public String toString()
	{
	return empty ? "[]"
				 : "["+start+", "+end+"]";
	}
}
