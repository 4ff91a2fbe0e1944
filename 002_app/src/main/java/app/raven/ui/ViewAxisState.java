package app.raven.ui;

import java.io.Serializable;

/**
 * The saved position and scale of one axis of a signal view.
 */
public class ViewAxisState implements Serializable {
    static final long serialVersionUID = 1L;

    protected String mTitle;
    protected double mPosition;
    protected double mScale;

    ViewAxisState(AxisView axis) {
        mTitle = axis.getTitle();
        mPosition = axis.getPosition();
        mScale = axis.getScale();
    }

    /** Gives the view's axis of the same title this position and scale. */
    public void applyTo(SignalView view) {
        AxisView axis = view.getTimeAxis().getTitle().equals(mTitle) ? view.getTimeAxis() : view.getValueAxis();
        if (axis == view.getTimeAxis())
            view.setZoomToFit(false);
        axis.setScale(mScale);
        axis.setPosition(mPosition);
    }
}
