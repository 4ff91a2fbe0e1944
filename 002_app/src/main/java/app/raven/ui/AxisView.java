package app.raven.ui;

import app.view.raven.event.ViewAxisListener;
import app.view.raven.event.ViewAxisNotifier;

/**
 * One axis of a signal view: the value at the view's origin edge (left, or bottom for a vertical
 * axis), the scale in pixels per unit, the view's extent in pixels along the axis, and the range
 * of values that the data covers. Listeners hear of a new position (event 1), a new scale
 * (event 3) and any change of the visible range (event 6).
 */
public class AxisView {
    private SignalView view;
    private String title;
    private boolean vertical;
    private double position;
    private double scale = 1;
    private int extent = 1;
    private double lower;
    private double upper = 1;
    private ViewAxisNotifier notifier = new ViewAxisNotifier(this);

    public AxisView(SignalView view, String title, boolean vertical) {
        this.view = view;
        this.title = title;
        this.vertical = vertical;
    }

    public String getTitle() {
        return title;
    }

    public SignalView getSignalView() {
        return view;
    }

    public boolean isVertical() {
        return vertical;
    }

    public void addViewAxisListener(ViewAxisListener listener) {
        notifier.addListener(listener);
    }

    public void removeViewAxisListener(ViewAxisListener listener) {
        notifier.removeListener(listener);
    }

    /** The value at the origin edge of the view. */
    public double getPosition() {
        return position;
    }

    public void setPosition(double position) {
        if (position != this.position) {
            this.position = position;
            notifier.fireEvent(1);
            notifier.fireEvent(6);
        }
    }

    /** Pixels per unit. */
    public double getScale() {
        return scale;
    }

    public void setScale(double scale) {
        if (scale != this.scale && scale > 0 && !Double.isInfinite(scale)) {
            this.scale = scale;
            notifier.fireEvent(3);
            notifier.fireEvent(6);
        }
    }

    /** The view's size along the axis, in pixels. */
    public int getExtent() {
        return extent;
    }

    public void setExtent(int extent) {
        if (extent != this.extent && extent > 0) {
            this.extent = extent;
            notifier.fireEvent(6);
        }
    }

    /** The values that the data covers. */
    public double getLower() {
        return lower;
    }

    public double getUpper() {
        return upper;
    }

    public void setRange(double lower, double upper) {
        this.lower = lower;
        this.upper = upper;
        notifier.fireEvent(6);
    }

    /** The length of the visible range, in units. */
    public double getLength() {
        return extent / scale;
    }

    /**
     * The position at which the visible range sits the given fraction of the way through the
     * data range: 0 shows its start, 1 its end.
     */
    public double fractionToValue(double fraction) {
        return lower + fraction * Math.max(upper - lower - getLength(), 0);
    }

    /** The value at a pixel counted from the origin edge. */
    public double positionToValue(int pixel, int side, int length) {
        return position + pixel / scale;
    }

    /** The pixel, counted from the origin edge, at which a value lies. */
    public double valueToPixel(double value) {
        return (value - position) * scale;
    }

    /** Shows the whole data range in the view's extent. */
    public void fit() {
        setScale(extent / Math.max(upper - lower, Double.MIN_VALUE));
        setPosition(lower);
    }

    /** 1 for a vertical axis, whose ticks run from the bottom up. */
    public int getTickCount() {
        return vertical ? 1 : 0;
    }

    public boolean hasScale() {
        return true;
    }
}
