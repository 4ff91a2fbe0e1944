package app.util;

/** UniformGrid defines a grid over any closed real interval whose values
 *  are uniformly spaced.
 */
public class UniformGrid extends Grid
/*****************************************************************************/
{
	/** Creates an empty grid. */
	public UniformGrid() {
		super();
	}
	
	
	/** Creates a UniformGrid over the interval [start, end] and with the
	 *  given number of elements.
	 */
	public UniformGrid(double start, double end, int size)
	/*****************************************************************************/
	{
		super(start, end, size);
	}
	
	
	/** {@inheritDoc} */
	public void fillValues(double[] destination)
	/*****************************************************************************/
	{
		// For x = 0, y = 1 and size 5, the values are 0, 0.25, 0.5, 0.75, 1. With size 1, step is
		// not finite, but the last assignment still stores y.
		double step = (y - x) / (size - 1);
		for (int i = 0; i != size; i++) {
			destination[i] = x + i * step;
		}
		destination[size-1] = y;   // Prevent any accumulation of roundoff error.
	}
	
	
	/** {@inheritDoc} */
	public double valueAt(int index)
	/*****************************************************************************/
	{
		if (index < 0 || index >= size) {
			throw new IllegalArgumentException("Grid index out of range.");
		} else if (index == size-1) {
			return y;   // So that there are no roundoff problems.
		} else {
			// Multiplies before dividing, unlike fillValues, so the two can differ in the last
			// bits.
			return x + index * (y - x) / (size - 1);
		}
	}
	
	
	/** {@inheritDoc} */
	public int ceilIndex(ac range)
	/*****************************************************************************/
	{
		double rStart = range.getStart();
		double rEnd = range.getEnd();
		
		if (y < rStart || x > rEnd) {
			// Grid and range do not overlap.
			return -1;
		} else if (size == 1) {
			// Grid contains exactly one item and the range includes that item.
			return 0;
		} else {
			// Both grid and range are neither empty nor outside the other, and
			// the grid has at least two points.
			double step = (y - x) / (size - 1);
			// If both ends fall in the same step cell, only the point at startIndex can lie inside
			// the range. With step 0.25, [0.3, 0.4] gives -1.
			int startIndex = (int) Math.floor((rStart - x) / step);
			int endIndex = (int) Math.floor((rEnd - x) / step);
			if (startIndex == endIndex) {
				if (rStart == valueAt(startIndex)) {
					return startIndex;
				} else {
					return -1;
				}
			} else {
				// For example, [0.3, 0.6] gives ceil(1.2) = 2, which is 0.5. A range starting
				// below x is clamped to 0.
				return Math.max((int) Math.ceil((rStart - x) / step), 0);
			}
		}
	} // end ceilIndex()
	
	
	/** {@inheritDoc} */
	public int floorIndex(ac range)
	/*****************************************************************************/
	{
		double rStart = range.getStart();
		double rEnd = range.getEnd();
		
		if (y < rStart || x > rEnd) {
			// Grid and range do not overlap.
			return -1;
		} else if (size == 1) {
			// Grid contains exactly one item and the range includes that item.
			return 0;
		} else {
			// Both grid and range are neither empty nor outside the other, and
			// the grid has at least two points.
			double step = (y - x) / (size - 1);
			int startIndex = (int) Math.floor((rStart - x) / step);
			int endIndex = (int) Math.floor((rEnd - x) / step);
			if (startIndex == endIndex) {
				if (rStart == valueAt(startIndex)) {
					return startIndex;
				} else {
					return -1;
				}
			} else {
				// For example, [0.3, 0.6] gives 2, and [0.6, 2] is clamped to size-1 = 4.
				return Math.min((int) Math.floor((rEnd - x) / step), size-1);
			}
		}
	} // end floorIndex()
	
	
	/** {@inheritDoc} */
	public Grid subGrid(ac range)
	/*****************************************************************************/
	{
		int startIndex = ceilIndex(range);
		if (startIndex == -1)
			return new UniformGrid();
		int endIndex = floorIndex(range);
		double subStart = valueAt(startIndex);
		double subEnd = valueAt(endIndex);
		// For example, [0.3, 0.8] over 0..1 with size 5 gives UniformGrid(0.5, 0.75, 2), and a
		// range with no overlap gives an empty grid.
		return new UniformGrid(subStart, subEnd, endIndex - startIndex + 1);
	}
	
	
} // end class UniformGrid
