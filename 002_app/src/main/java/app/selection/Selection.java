package app.selection;

import java.io.Serializable;

/**
 * A rectangle in the coordinates of a view's axes, x along time and y along the view's values:
 * a time range when only axis 0 is selected, or a time and frequency box when axes 0 and 1 are.
 * Selections are ordered by their index.
 */
public class Selection implements Comparable, Serializable
{
    static final long serialVersionUID = 1L;

    /** The edges that control points move. */
    public static final int START = 0, END = 1, LOW = 2, HIGH = 3;

    /**
     * origin and scale hold the lower corner and the size of the rectangle; translate holds the
     * fixed corner that extendTo extends from.
     */
    private SelectionBounds bounds = new SelectionBounds( this, null );
    private int[] axes = { 0 };
    private int index;
    private boolean current;
    private boolean locked;

    public Selection( Point start )
    {
        bounds.originX = bounds.translateX = start.x;
        bounds.originY = bounds.translateY = start.y;
    }

    public boolean isCurrent()
    {
        return current;
    }

    public void setCurrent( boolean current )
    {
        this.current = current;
    }

    public int getIndex()
    {
        return index;
    }

    public void setIndex( int index )
    {
        this.index = index;
    }

    public boolean isLocked()
    {
        return locked;
    }

    public void setLocked( boolean locked )
    {
        this.locked = locked;
    }

    /**
     * A locked (kept) selection is complete and does not extend any more.
     */
    public boolean isCompleted()
    {
        return locked;
    }

    public void setAxes( int[] axes )
    {
        this.axes = (int[]) axes.clone();
    }

    /** True when the selection spans only the time axis, whatever the values. */
    public boolean isTimeRange()
    {
        return axes.length == 1;
    }

    public double getStart()
    {
        return bounds.originX;
    }

    public double getEnd()
    {
        return bounds.originX + bounds.scaleX;
    }

    public double getLow()
    {
        return bounds.originY;
    }

    public double getHigh()
    {
        return bounds.originY + bounds.scaleY;
    }

    /**
     * Spans the rectangle from the fixed corner to the given point.
     */
    public void extendTo( Point end, boolean finished )
    {
        setEdges( Math.min( bounds.translateX, end.x ), Math.max( bounds.translateX, end.x ),
                  Math.min( bounds.translateY, end.y ), Math.max( bounds.translateY, end.y ) );
    }

    /**
     * Moves the rectangle, unchanged in size, so that its lower corner is at the given point.
     */
    public void moveTo( Point start, boolean finished )
    {
        bounds.translateX += start.x - bounds.originX;
        bounds.translateY += start.y - bounds.originY;
        bounds.originX = start.x;
        bounds.originY = start.y;
    }

    public boolean hasControl( ControlPoint controlPoint )
    {
        return controlPoint.selection == this;
    }

    /**
     * Moves the edge of the control point to the point; the other edges stay.
     */
    public void adjustControl( ControlPoint controlPoint, Point position )
    {
        double start = getStart(), end = getEnd(), low = getLow(), high = getHigh();
        switch ( controlPoint.edge ) {
        case START: start = position.x; break;
        case END: end = position.x; break;
        case LOW: low = position.y; break;
        default: high = position.y; break;
        }
        setEdges( Math.min( start, end ), Math.max( start, end ), Math.min( low, high ), Math.max( low, high ) );
    }

    /**
     * Moves the edge of the control point to the point and the opposite edge by the same amount
     * the other way, so that the center stays.
     */
    public void adjustControlOpposite( ControlPoint controlPoint, Point position )
    {
        double start = getStart(), end = getEnd(), low = getLow(), high = getHigh();
        switch ( controlPoint.edge ) {
        case START: end -= position.x - start; start = position.x; break;
        case END: start -= position.x - end; end = position.x; break;
        case LOW: high -= position.y - low; low = position.y; break;
        default: low -= position.y - high; high = position.y; break;
        }
        setEdges( Math.min( start, end ), Math.max( start, end ), Math.min( low, high ), Math.max( low, high ) );
    }

    private void setEdges( double start, double end, double low, double high )
    {
        bounds.originX = start;
        bounds.originY = low;
        bounds.scaleX = end - start;
        bounds.scaleY = high - low;
    }

    public int compareTo( Object that )
    {
        return index - ( (Selection) that ).index;
    }

    public boolean equals( Object that )
    {
        return that instanceof Selection && ( (Selection) that ).index == index;
    }

    public int hashCode()
    {
        return index;
    }

    /**
     * A point in the coordinates of the axes: x in time, y in the view's values.
     */
    public static class Point implements Serializable
    {
        static final long serialVersionUID = 1L;

        public double x;
        public double y;

        public Point( double x, double y )
        {
            this.x = x;
            this.y = y;
        }
    }

    /**
     * A handle on one edge of a selection: START, END, LOW or HIGH.
     */
    public static class ControlPoint
    {
        public final Selection selection;
        public final int edge;

        public ControlPoint( Selection selection, int edge )
        {
            this.selection = selection;
            this.edge = edge;
        }
    }
}
