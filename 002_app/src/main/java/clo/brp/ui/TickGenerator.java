package clo.brp.ui;

import java.util.ArrayList;

/**
The TickGenerator class is responsible for generating Tick objects given a
range of input values.  The tick list is recomputed whenever the bounds or
one of the settings change.
@see Tick
*/
public class TickGenerator implements ValueRange {
  //Input bounds
  double offset = 0.;
  double slope = 0.;
  double unitScale = 1.0;
  double minStepRatio = 0.015;
  double minPixelSpacing = 3.;  
  double spacingHint = 0;
  double density = 0.7;
  double length = 1.;
  //User adjustable settings
  int base = 10;
  int orientation=0;
  boolean inverted=false;
  //Cached/computed data
  double logBase = Math.log(base);  //log_base
  boolean dirty = true;
  double tickUnit = 0;
  //Output list
  ArrayList ticks = new ArrayList();
  protected boolean extraTick; //true if extra tickline at end is enabled

  /**
  Create and initialize a new tick generator with the default settings.
  */
  public TickGenerator() {
    //Compute the initial list for the default bounds
    recompute();
  }//end constructor

  

  /**
  Always returns false.
  */
  public boolean isEnabled() { return false; }

  /**
  Return a copy of the current list of generated Ticks.
  @see Tick
  */
  public ArrayList getHistory() { return (ArrayList)ticks.clone(); }

  /**
  @param spacingHint the desired spacing used to compute the number of ticks;
  values of zero or less use the default ratio
  */
  public void setMinimum(double spacingHint) {
    if(this.spacingHint != spacingHint) {
      this.spacingHint = spacingHint;
      //Changing the spacing hint immediately impacts the step, so re-tick
      dirty = true;
      // A spacing hint change re-chooses the multiplier. A density change in setMaximum only
      // recomputes the base step.
      recompute();
    }
  }

  /**
  @param density the density factor used together with the spacing hint
  */
  public void setMaximum(double density) {
    if(this.density != density) {
      this.density = density;
      recompute();
    }
  }

  /**
  @return the offset
  */
  public double getMinimum() { return offset; }

  /**
  @return the slope
  */
  public double getMaximum() { return slope; }
  
  /**
  Enable or disable the extra tick at the end of the tick list and
  recompute the ticks when the state changes.
  */
  public void setEnabled(boolean extraTick) {
    if(extraTick!=this.extraTick) {
      this.extraTick = extraTick;
      recompute();
    }
  }
  /** return true if extra tickline at end is enabled */
  public boolean hasExtraTick() { return extraTick; }

  /**
  @return unitScale the value increase per pixel; i.e., the scaling factor.
  */
  public double getValue() { return unitScale; }
  /**
  @return length the length over which to generate ticks.
  */
  public double getStep() { return length; }
  /**
  @return base of the log_base used to determine the step unit.
  */
  public int getCount() { return base; }
  /**
  Set the orientation. A value of 1 reverses the positions and coordinates
  of the generated ticks.
  */
  public void setCount(int orientation) {
    // Recomputes even when the value is unchanged.
    this.orientation = orientation;
    recompute();
  }
  /**
  Set whether the position of the extra tick is inverted.
  */
  public void setLooping(boolean inverted) {
    if(this.inverted!=inverted) {
      this.inverted = inverted;
      recompute();
    }
  }
  /**
  Immediately set the bounds and recompute the ticks
  @param length the length over which to generate ticks
  @param offset the value at the reference point
  @param slope the fraction of the range before the reference point
  @param unitScale the value increase per pixel; i.e., the scaling factor.
  */
  public void setBounds(double length, double offset, double slope, double unitScale) {
    // Values are truncated to 8 decimal digits, not rounded. Because roundToDigits uses floor,
    // negative inputs move toward negative infinity, so -0.123456789 becomes -0.12345679.
    this.offset = roundToDigits(offset, 8);
    this.length = roundToDigits(length,8);
    this.slope = roundToDigits(slope, 8);
    double newUnit = roundToDigits(unitScale, 8);
    // Only a change in unitScale marks the multiplier for re-selection here. Changes to length,
    // offset or slope keep the previous tickUnit.
    if(newUnit!=this.unitScale) dirty=true; //mark unit as changed
    this.unitScale=newUnit;
    recompute();
  }//end setBounds

  //Truncate a value to the specified number of decimal digits
  private double roundToDigits(double value, int in_digits) {
    double scale = Math.pow(10.,in_digits);
    return Math.floor(scale*value)/scale;
  }

  //
  //Core recomputation logic
  //

  //Compute the full tick list
  private void recompute() {
    ticks.clear();
    double step = computeBaseStep();//base**(round(log_base(range_length/minimum)))
    //Choose the step multiplier again only when needed
    if(dirty) tickUnit = chooseMultiplier(step);
    //If divide-by-5 chosen, step size is 20% of standard size,
    //so we can have 4 equal ticks before next major division.
    //Do same for divide-by-0.5 too
    int minors = (tickUnit==5. || tickUnit==0.5) ? 4 : 1 ;
    //Actual step size is 1, 2, 5 , 0.5, 0.2 times the base step
    step = tickUnit*step;
    //compute number of steps using the ideal step size
    int steps = countSegments(step);
    //Compute the secondary tick step size
    double tickInterval = step/(minors+1);//tick spacing/interval in units
    // unitScale is value per pixel, so this tests the gap in pixels. For example, step 10 with 4
    // minors gives an interval of 2; at unitScale 1 that is 2 px, which is below 3, so the minors
    // are dropped.
    if((tickInterval/unitScale) < minPixelSpacing) {
      //Since secondary ticks are too close, recompute without them
      minors=0; tickInterval = step;
    }
    dirty = false;
    //Compute the original range length and scale the step interval to match it
    double range = length*unitScale;
    double begin = offset - slope*range;
    // Snapping a near-zero start to exactly 0 stops ceil(begin/step) from moving the first tick a
    // whole step away. For example, begin 1e-9 would otherwise put the first major at step instead
    // of at 0.
    if(begin > -1.e-4 && begin < 1.e-4) begin = 0.0;
    // This is the fraction of the axis per emitted tick. It keeps the original minors count even
    // when minors were dropped above, so it is step/range/5 when tickUnit is 5 or 0.5.
    double orient = step/range/(minors+1); //position increment per secondary step
    // These are the first minor and first major values at or above begin, with their positions as
    // fractions of the range.
    double orientedMinor = tickInterval*Math.ceil(begin/tickInterval);
    double orientedMinorkt = (orientedMinor-begin)/range;
    double orientedMajor = step*Math.ceil(begin/step);
    double orientedMajorkt = (orientedMajor-begin)/range;
    //Compute the ticks
    while(orientedMinor<orientedMajor) {
      double kt = orientedMinorkt;
      if(orientation==1) kt = 1.0-kt;
      // begin/unitScale equals offset/unitScale - slope*length, so the coordinate is the pixel
      // distance from the start of the range.
      double coord =  Math.floor(orientedMinor/unitScale) - Math.round(offset/unitScale - slope*length);
      if(orientation==1) coord = length-coord;
      Tick t = new Tick(kt, coord, orientedMinor, true);
      ticks.add(t);
      orientedMinor += tickInterval;
      orientedMinorkt += orient;      
    }
    //Add ticks for each step
    if(tickInterval < 0.5 && tickInterval > 0.3) tickInterval = 0.4;
    // Stops at the segment count or when the position passes the end of the axis (1.0), whichever
    // comes first.
    for(int i=0;i<steps && orientedMajorkt<=1.0; i++) {
      double kt = orientedMajorkt;
      if(orientation==1) kt = 1.0-kt;
      double coord =  Math.floor(orientedMajor/unitScale) - Math.round(offset/unitScale - slope*length);
      if(orientation==1) coord = length-coord;
      Tick t = new Tick(kt, coord, orientedMajor, false);
      ticks.add(t);
      // With no minors, tickInterval equals step, so each pass advances one full step.
      orientedMajor += tickInterval;
      orientedMajorkt += orient;
      //Compute secondary ticks between major steps
      for(int j=0; j<minors && orientedMajorkt<=1.0; j++) {
        double kt2 = orientedMajorkt;
        if(orientation==1) kt2 = 1.0-kt2;
        double coord2 =  Math.floor(orientedMajor/unitScale) - Math.round(offset/unitScale - slope*length);
        if(orientation==1) coord2 = length-coord2;
        Tick t2 = new Tick(kt2, coord2, orientedMajor, true);
        ticks.add(t2);
        orientedMajor += tickInterval;
        orientedMajorkt += orient;
      }
    }
    //Add extra tick if requested
    if(hasExtraTick()) {
      // The extra tick marks the reference point: position slope, value offset. inverted mirrors
      // only this tick, independent of orientation.
      double kt = slope;
      if(inverted) kt = 1.0-kt;
      Tick t = new Tick(kt, kt*length, offset, false);
      t.setLabeled(true); //tell label generator to process this one
      ticks.add(t);
    }
  }//end recompute

  /**
  Choose the multiplier of the base step (5, 2, 1, 0.5 or 0.2) whose tick
  count is closest to the minimum tick count.  Returns 100 if none fits.
  */
  private double chooseMultiplier(double step) {
    // The candidate whose odd tick count is closest to the ideal wins. Because the comparisons are
    // strict, ties go to the earlier candidate in the order 1, 2, 5, 0.5, 0.2. Counts of 1 never
    // qualify.
    int ideal = computeMinTicks();
    int frac5 = oddTickCount(step*5.0);
    int frac2 = oddTickCount(step*2.0);
    int whole = oddTickCount(step);
    int half = oddTickCount(step/2.0);
    int fifth = oddTickCount(step/5.0);
    int d1 = Math.abs(ideal-whole);
    int d2 = Math.abs(ideal-frac2);
    int d5 = Math.abs(ideal-frac5);
    int dh = Math.abs(ideal-half);
    int df = Math.abs(ideal-fifth);
    double unit=100.;
    int best=Integer.MAX_VALUE;
    if(d1<best && whole>1) { best=d1; unit=1.0; }
    if(d2<best && frac2>1) { best=d2; unit=2.0; }
    if(d5<best && frac5>1) { best=d5; unit=5.0; }
    if(dh<best && half>1) { best=dh; unit=0.5; }
    if(df<best && fifth>1) { best=df; unit=0.2; }    
    return unit;
  }

  /**
  Returns base raised to round(log_base(range_width/minimum tick count))
  */
  private double computeBaseStep() {    
    int steps = computeMinTicks();
    // For example, length 500 and unitScale 0.1 give a range of 50 and 7 minimum ticks. 50/7 is
    // about 7.14, log10 of that is about 0.85, which rounds to 1, so the step is 10.
    int exp =  (int) Math.round(Math.log(length*unitScale/steps)/logBase);
    return Math.pow(base,exp);
  }      
  private int computeMinTicks() {
    int steps= 1;//fewest points is 1
    if(spacingHint<=0.) {
      // With no hint, the count is 0.015 per pixel of length; for example, length 200 gives 3.
      steps = (int)(minStepRatio * length);
    }
    else {
      // For example, 400*0.7/50 = 5.6, truncated to 5.
      steps= (int)(length * density / spacingHint);
    }
    // At least one tick keeps the division and logarithm in computeBaseStep finite.
    if(steps<1) steps = 1;
    return steps;
  }
  //Odd number of ticks that fit in the range for the given step
  private int oddTickCount(double step) {
    // The count is always odd, symmetric about the centre. For example, range 50 with step 10
    // gives floor(2.5)=2, so 5 ticks.
    return 1 + 2*(int)(Math.floor(length*unitScale*0.5/step));
  }

  //Compute number of ticks from derived step size
  private int countSegments(double step) {
    double range = length*unitScale;
    double begin = offset - slope*range;
    if(begin > -1.e-4 && begin < 1.e-4) begin = 0.0;
    // This counts step multiples from the first one at or above begin up to begin+range. For
    // example, begin 3, range 50, step 10: the first multiple is 10, and 1+(int)(43/10) = 5 (10
    // through 50).
    return 1+(int)((begin + range - step*Math.ceil(begin/step))/step);
  }  
}//end class
