/*
 * Axis listener that asks the frame to recompute a scroll bar from the axis when that axis is
 * detached or its layout changes. The recompute uses the start value, start index, step and step
 * count fixed at construction. Events from axes of any view other than the frame's active view are
 * ignored.
 */
package app.raven.ui;

import app.view.raven.event.ViewAxisAdapter;
import app.view.raven.event.ViewAxisEvent;
import clo.brp.ui.DoubleScrollBar;

// extends ViewAxisAdapter
public class ScrollSyncAxisAdapter extends ViewAxisAdapter {
	
	private final SignalFrame frame;
	
	DoubleScrollBar scrollBar;
	
	double  startValue;
	
	int     startIndex;

	double  step;
	
	int     steps;
	
	public ScrollSyncAxisAdapter(SignalFrame frame, DoubleScrollBar scrollBar, double startValue, int startIndex, double step, int steps) {
		this.frame = frame;
		this.scrollBar = scrollBar;
		this.startValue = startValue;
		this.startIndex = startIndex;
		this.step = step;
		this.steps = steps;
	}
	
	public void onAxisDetached(ViewAxisEvent event) {
		updateScrollBar(event);
	}
	
	public void onAxisLayoutChanged(ViewAxisEvent event) {
		updateScrollBar(event);
	}

	protected void updateScrollBar(ViewAxisEvent event) {
		AxisView axis = (AxisView)event.getSource();
		SignalView view = (SignalView)axis.getSignalView();
		if (view == frame.activeView) {
			frame.updateScrollBar(scrollBar, axis, startValue, startIndex, step, steps);
		}
	}

}
