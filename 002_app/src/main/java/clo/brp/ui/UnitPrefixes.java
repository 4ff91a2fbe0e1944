package clo.brp.ui;

/**
<p> Unit prefix names and symbols for powers of ten in steps of three.
*/
public class UnitPrefixes implements Scale {
  /**
   * The table is indexed by the absolute exponent. Only multiples of three hold a prefix; every
   * other index is null.
   */
  static final String largeNamePrefixes[]={"",null,null,"kilo",null,null,"mega",null,
  null,"giga",null,null,"tera",null,null,"peta",null,null,"exa",null,
  null,"zeta",null,null,"yotta",null,null,"harpi",null,null,"grouchi",null,
  null,"zeppi",null,null,"gummi",null,null,"chici"}, smallNamePrefixes[]={"",null,
  null,"milli",null,null,"micro",null,null,"nano",null,null,"pico",null,null,
  "femto",null,null,"atto",null,null,"zepto",null,null,"yocto",null,null,
  "harpo",null,null,"groucho",null,null,"zeppo",null,null,"gummo",null,null,"chico"};

  static final String largeSymbolPrefixes[]={"",null,null,"k",null,null,"M",
  null,null,"G",null,null,"T",null,null,"P",null,null,"E",null,
  null,"Z",null,null,"Y",null,null,"Hr",null,null,"Gc",null,
  null,"Zp",null,null,"Gm",null,null,"Ch"},
  smallSymbolPrefixes[]={"",null,null,"m",null,null,"\u00b5",null,null,"n",null,null,"p",
  null,null,"f",null,null,"a",null,null,"z",null,null,"y",null,null,
  "hr",null,null,"gc",null,null,"zp",null,null,"gm",null,null,"ch"};
  double logOfTen = Math.log(10.);
  public UnitPrefixes() { }
  /**
  @param base the base exponent, such as -6 or 3
  @return label the text representing the given number as a unit prefix,
  such as "\u00b5" or "M".
  @throws IllegalArgumentException if the exponent has no prefix
  */
  public String formatLabel(int base) throws IllegalArgumentException {
    String label=null;
    try {
      // A negative exponent reads the small table at -base; for example, -6 reads index 6.
      if(base<0) {
        label=smallSymbolPrefixes[-base];
        if(label==null)
          throw new IllegalArgumentException("10^"+base+" does not "+
          "match a supported unit prefix");
      }
      else {
        label=largeSymbolPrefixes[base];
        if(label==null)
          throw new IllegalArgumentException("10^"+base+" does not "+
          "match a supported unit prefix");
      }
    }
    catch(ArrayIndexOutOfBoundsException aioobex) {
      throw new IllegalArgumentException("10^"+base+" does not "+
      "match a supported unit prefix");
    }
    return label;
  }

  /**
  Compute the base-10 prefix exponent (a multiple of three) for the interval
  delimited by point a and point b, based on the larger magnitude of a or b.
  @param a starting point of unit interval
  @param b finish point of unit interval
  */
  public int mapPosition(double a, double b) {
    double maxdim = Math.max(Math.abs(a),Math.abs(b));
    // For example, maxdim 0.00005 gives log10 -4.3, rounded to -4. The Java % keeps the sign, so
    // rem is -1 and base becomes -3; units is then 0.05, which is below 1, so the result is -6.
    int base =  (int)Math.round(Math.log(maxdim)/logOfTen);
    int rem=base%3;
    base-=rem;
    double units=maxdim/Math.pow(10,base);
    // A single ±3 correction brings units into the range [1, 1000]; for example, 1234 gives base 3
    // with units 1.234.
    if(units>1000.) base+=3; else if(units<1) base-=3;
    return base;
  }

  /**
  @return the given value, but at least 2
  */
  public int valueAt(int base) {
    return base>2 ? base : 2;
  }  
}//end class
