package app.util;

/** A class that holds a set of utility functions for use with grids and index and 
 * coordinate calculations.
 * <br>
 * Working with grids and indices is difficult because of rounding errors caused by 
 * conversion between <I>double</I> and <I>int</I> types.
 */
public class GridUtil
{
    /** Interprets a real number as an index which may or may not span the entire range and 
     * returns the correct interpretation of this index for a numerical array.
     * <p>
     * @param index index of the array to be interpreted.
     * @param len number of cells in the array.
     * @return interpreted floor of the index.
     */
    public static int floorIndex(double index, int len) {
	double tolerance = 1.e-10;
	if(index > -tolerance && index <= 0.) {
	    return 0;
	} else if(index >= len && index < len+tolerance) {
	    return len-1;
	} else {
	    return (int)Math.floor(index);
	}
    }

    /** Converts an index value to the real position of the center of that cell.
     * <p>
     * @param index index to convert.
     * @return position of the center of the cell specified by the index.
     */
    public static double cellCenter(int index) {
	return index + 0.5;
    }
    
    /** Converts an interval in coordinates of the grid to the range
     * of grid cells whose centers lie within it. The minimum range start
     * value is 0, and the maximum range end value is one less
     * than <code>len</code>.
     * <p>
     * @param range range of coordinates.
     * @param len number of samples on the grid axis.
     * @return extent holding the first cell index and the number of cells,
     * or an empty extent if no cell is covered.
     */
    public static Extent visibleRange(ac range, int len) {
	// check for exclusion
	if(range.intersection(new ac(0., len)).isEmpty()) {
	    return new Extent();
	}

	// minimum range start value is 0
	// maximum range end value is len-1
	int start = (int)Math.ceil(range.getStart()-.5);
	if(start < 0) start = 0;
	int end = (int)Math.floor(range.getEnd()-.5);
	if(end > len-1) end = len-1;
	if(start > end) {
	    return new Extent();
	} else {
	    return new Extent(start, end-start+1);
	}
    }
}
