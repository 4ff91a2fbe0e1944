package app.raven.ui;

import clo.brp.ui.DemoMode;

import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;

class VerticalScrollListener implements AdjustmentListener {
    
    private final SignalFrame frame;
    
    VerticalScrollListener(SignalFrame frame) {
        this.frame = frame;
    }

    public void adjustmentValueChanged(AdjustmentEvent evt) {
        // Ignored while frame.scrollUpdating is set, so adjustments made during that update do not
        // move the value axis.
        if (!frame.scrollUpdating) {
            DemoMode.checkExpiry();
            AxisView value = frame.activeView.getValueAxis();
            // The fraction is inverted against the bar, e.g. 0.1 and 0.6 give 1 − 0.25 = 0.75.
            // With the whole range shown (an extent of 1) there is nothing to scroll.
            if (frame.verticalScrollBar.doubleExtent() < 1.0)
                value.setPosition(value.fractionToValue(1.0 - frame.verticalScrollBar.doubleValue() / (1.0 - frame.verticalScrollBar.doubleExtent())));
        }
    }

}
