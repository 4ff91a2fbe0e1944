/*
 * Keeps one scroll bar in step with view-axis position and extent changes. The bar and the four
 * start and end values and indices are fixed at construction and passed unchanged to the frame's
 * syncScrollBar. Both kinds of change take the same path, and changes from axes of inactive
 * channels are ignored.
 */
package clo.brp.raven.ui;

import clo.brp.raven.event.ViewAxisAdapter;
import clo.brp.raven.event.ViewAxisEvent;
import clo.brp.ui.DoubleScrollBar;

public class SignalFrame$7 extends ViewAxisAdapter
{
  DoubleScrollBar scrollBar;
  double startValue;
  int startIndex;
  double endValue;
  int endIndex;
  private final SignalFrame frame;

  public SignalFrame$7(final SignalFrame frame, DoubleScrollBar scrollBar, double startValue, int startIndex, double endValue, int endIndex)
  {
    this.frame = frame;
    this.scrollBar = scrollBar;
    this.startValue = startValue;
    this.startIndex = startIndex;
    this.endValue = endValue;
    this.endIndex = endIndex;
  }

  public void axisPositionChanged(ViewAxisEvent e) {
    handleAxisChange(e);
  }

  public void axisExtentChanged(ViewAxisEvent e) {
    handleAxisChange(e);
  }

  protected void handleAxisChange(ViewAxisEvent e) {
    ViewAxis source = (ViewAxis)e.getSource();
    // only axes of the active channel drive the scroll bar
    if ((SignalChannel) source.getChannel() == this.frame.activeChannel) {
      this.frame.syncScrollBar(this.scrollBar, source, this.startValue, this.startIndex, this.endValue, this.endIndex);
    }
  }
}
