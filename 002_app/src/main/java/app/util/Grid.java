package app.util;

/**
 * Class to represent a one-dimensional grid.
 * <p>
 * This is an abstract base class for grids whose points
 * are filled into a coordinate array by subclasses.
 */
public abstract class Grid {
    
    protected double x, y;
    protected int size;

    /** 
     * Create a Grid with 0 
     * <code>x, y,</code> and <code>size</code>.
     */
    public Grid() {
	x = y = 0;
	size = 0;
    }

    /**
     * Create a Grid with the given position and size.
     * <p>
     * @param x the first position value of the grid.
     * @param y the second position value of the grid.
     * @param size the number of grid points.
     */
    public Grid(double x, double y, int size) {
	setPosition(x, y);
        setSize(size);
    }

    /** Get the first position value of the grid. */
    public double getX() {
	return x;
    }

    /** Get the second position value of the grid. */
    public double getY() {
	return y;
    }

    /** Get the number of values to be sampled. */
    public int getSize() {
        return size;
    }

    /**
     * Set the number of grid points.
     * <p>
     * @param size the number of grid points; must not be negative.
     */
    public void setSize(int size) {
	if(size < 0) {
	    throw new IllegalArgumentException
		("Grid size cannot be less than zero.");
	}
        this.size = size;
    }

    /**
     * Set the position of the grid from a segment.
     * <p>
     * @param position segment whose start and end become
     * <code>x</code> and <code>y</code>.
     */
    public void setPosition(ac position) {
	x = position.getStart();
	y = position.getEnd();
    }

    /**
     * Set the position of the grid.
     * <p>
     * @param x the new first position value.
     * @param y the new second position value.
     */
    public void setPosition(double x, double y) {
	setPosition(new ac(x, y));
    }

    /**
     * Fills a given array of length <code>getSize()</code>
     * with the coordinate of each grid point.
     *
     * @param arr array in which to fill the values.
     */
    public abstract void fillValues(double[] arr);
}
