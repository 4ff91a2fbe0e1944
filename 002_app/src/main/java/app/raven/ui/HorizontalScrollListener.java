package app.raven.ui;

import clo.brp.ui.DemoMode;

import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;

class HorizontalScrollListener implements AdjustmentListener {
    
    private final SignalFrame frame;
    
    HorizontalScrollListener(SignalFrame frame) {
        this.frame = frame;
    }

    public void adjustmentValueChanged(AdjustmentEvent evt) {
        // Ignored while frame.scrollUpdating is set, so adjustments made during that update do not
        // move the time axis.
        if (!frame.scrollUpdating) {
            DemoMode.checkExpiry();
            AxisView time = frame.activeView.getTimeAxis();
            // The value over (1 − extent) becomes the axis fraction, e.g. 0.2 and 0.6 give 0.5.
            // With the whole range shown (an extent of 1) there is nothing to scroll.
            if (frame.horizontalScrollBar.doubleExtent() < 1.0)
                time.setPosition(time.fractionToValue(frame.horizontalScrollBar.doubleValue() / (1.0 - frame.horizontalScrollBar.doubleExtent())));
        }
    }

}
