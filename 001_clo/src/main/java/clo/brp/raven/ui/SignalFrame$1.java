/*
 * Moves the active channel's vertical axis when the user drags the vertical scroll bar. The
 * scrollBarsUpdating flag makes it skip events that the frame itself causes while updating the
 * bars.
 */
package clo.brp.raven.ui;

import clo.brp.ui.DemoTimer;

import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;

class SignalFrame$1 implements AdjustmentListener
{
  private final SignalFrame frame;

  SignalFrame$1(final SignalFrame frame)
  {
    this.frame = frame;
  }

  public void adjustmentValueChanged(AdjustmentEvent e)
  {
    if (!this.frame.scrollBarsUpdating) {
      DemoTimer.tick();
      ViewAxis nt = this.frame.activeChannel.getVerticalAxis();
      // the vertical scroll bar runs opposite to the axis
      nt.setPosition(nt.fractionToPosition(1.0D - this.frame.verticalScrollBar.getNormalizedValue() / (1.0D - this.frame.verticalScrollBar.getNormalizedExtent())));
    }
  }
}
