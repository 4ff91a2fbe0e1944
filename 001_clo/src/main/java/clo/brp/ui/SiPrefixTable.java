package clo.brp.ui;

/**
 * An ExponentCalculator that is based on the SI prefixes.
 * Upward prefixes use capitalized symbols where the SI
 * convention does.
 */
public class SiPrefixTable implements ExponentCalculator {
    /**
     * The index is the magnitude of the base-10 exponent. Only multiples of 3 hold a prefix, and
     * the last index, 39, sets the supported range to 10^-39 through 10^39.
     */
    static final String[] namedUpperPrefixes = {
        "",
        null,
        null,
        "kilo",     //------- 1000^1
        null,
        null,
        "mega",     //------- 1000^2
        null,
        null,
        "giga",     //------- 1000^3
        null,
        null,
        "tera",     //------- 1000^4
        null,
        null,
        "peta",     //------- 1000^5
        null,
        null,
        "exa",      //------- 1000^6
        null,
        null,
        "zeta",
        null,
        null,
        "yotta",
        null,
        null,
        "harpi",
        null,
        null,
        "grouchi",
        null,
        null,
        "zeppi",
        null,
        null,
        "gummi",
        null,
        null,
        "chici",
    };
    
    static final String[] namedLowerPrefixes = {
        "",
        null,
        null,
        "milli",     //------- 1000^1
        null,
        null,
        "micro",     //------- 1000^2
        null,
        null,
        "nano",     //------- 1000^3
        null,
        null,
        "pico",     //------- 1000^4
        null,
        null,
        "femto",     //------- 1000^5
        null,
        null,
        "atto",      //------- 1000^6
        null,
        null,
        "zepto",
        null,
        null,
        "yocto",
        null,
        null,
        "harpo",
        null,
        null,
        "groucho",
        null,
        null,
        "zeppo",
        null,
        null,
        "gummo",
        null,
        null,
        "chico",
    };
    
    static final String[] upperSymbols = {
        "", 
        null,
        null,
        "k",
        null,
        null,
        "M",
        null,
        null,
        "G",
        null,
        null,
        "T",
        null,
        null,
        "P",
        null,
        null,
        "E",
        null,
        null,
        "Z",
        null,
        null,
        "Y",
        null,
        null,
        "Hr",
        null,
        null,
        "Gc",
        null,
        null,
        "Zp",
        null,
        null,
        "Gm",
        null,
        null,
        "Ch",
    };

    static final String[] lowerSymbols = {
        "", 
        null,
        null,
        "m",
        null,
        null,
        "\u00b5",
        null,
        null,
        "n",
        null,
        null,
        "p",
        null,
        null,
        "f",
        null,
        null,
        "a",
        null,
        null,
        "z",
        null,
        null,
        "y",
        null,
        null,
        "hr",
        null,
        null,
        "gc",
        null,
        null,
        "zp",
        null,
        null,
        "gm",
        null,
        null,
        "ch",
    };

    /** Constant log of base 10; just to save some dynamic time during calculations. */
    double logBase10 = Math.log(10.0);
    
    /**
     * Map an exponent of base 10 to an abbreviation that
     * is appropriate for the magnitude.  A positive 
     * exponent means to upscale the magnitude; a negative
     * exponent means to downscale it.
     *  
     * @param exponent A particular base-10 exponent of a unit.
     * @return A string representing it.
     * @throws IllegalArgumentException If exponent does not
     *   match a supported unit prefix.
     */
    public String getPrefix(int exponent) throws IllegalArgumentException {
      try {
        if (exponent < 0) {
          // Integer.MIN_VALUE stays negative when negated, so it reaches the catch below rather
          // than a valid index.
          String prefix = lowerSymbols[-exponent];
          if (prefix == null) {
            // Only multiples of 3 map to a prefix.
            throw new IllegalArgumentException(
              "10^" + exponent + " does not " +
              "match a supported unit prefix");
          }
          return prefix;
        } 
        String prefix = upperSymbols[exponent];
        if (prefix == null) {
          throw new IllegalArgumentException(
            "10^" + exponent + " does not " +
            "match a supported unit prefix");
        }
        return prefix;
      } catch (ArrayIndexOutOfBoundsException aoob) {
        throw new IllegalArgumentException(
          "10^" + exponent + " does not " +
          "match a supported unit prefix");
      }
    }
    
    /**
      * Get the exponent of range between the two numbers.
      * The difference between the two numbers is taken,
      * and its base-10 logarithm gives the decimal exponent,
      * which is then brought to a multiple of 3.
      *
      * @param lowNumber A lower bound.
      * @param highNumber An upper bound.
      * @return The exponent of the range.
      */
    public int rangeExponent(double lowNumber, double highNumber) {
      // A zero range takes the log of 0, which is -Infinity. Math.round gives Long.MIN_VALUE,
      // whose int cast is 0. A negative range gives NaN, which rounds to 0. Both end at -3 through
      // the check below.
      double rangeVal = highNumber - lowNumber;
      
      // Since base 1000, reduce the exponent to a multiple of 3
      // so that it maps to a prefix.
      double logResult = Math.log(rangeVal) / logBase10;
      int rangeExp = (int)Math.round(logResult);
      // Java's % keeps the sign, so negative exponents move toward zero: -5 - (-2) = -3.
      rangeExp -= (rangeExp % 3);
      
      // Move one step up or down if the scaled range
      // falls outside 1 to 1000.
      double calc10 = rangeVal / Math.pow(10, rangeExp);
      // For example, a range of 0.00002 has log -4.7, which rounds to -5 and is reduced to -3.
      // That scales the range to 0.02, which is below 1, so the result is -6. A range of 500
      // rounds to 3 and scales to 0.5, so the result is 0.
      if (calc10 > 1000.0)
        rangeExp += 3;
      else if (calc10 < 1)
        rangeExp -= 3;
      return rangeExp;
    }
    
    /**
      * Normalize the exponent.  If the exponent
      * is greater than 2, then just send it along.
      * If it is less than 0, its negation is returned;
      * otherwise the result is 2.
      *
      * @param rangeExponent The current range 
      *  exponent estimate.
      * @return The normalized exponent
      */
    public int normalizeExponent(int rangeExponent) {
      // For example, -3 gives 3, and 0, 1 and 2 all give 2.
      if (rangeExponent > 2)
        return rangeExponent;
      else if (rangeExponent < 0)
        return -rangeExponent;
      
      return 2;
    }
}
