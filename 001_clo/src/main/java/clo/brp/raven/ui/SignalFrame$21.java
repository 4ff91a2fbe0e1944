/*
 * Moves the active channel's horizontal axis to match the horizontal scroll bar. It skips events
 * raised while the frame is itself updating the bars.
 */
package clo.brp.raven.ui;

import clo.brp.ui.DemoTimer;

import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;

class SignalFrame$21 implements AdjustmentListener
{
  private final SignalFrame frame;

  SignalFrame$21(final SignalFrame frame)
  {
    this.frame = frame;
  }

  public void adjustmentValueChanged(AdjustmentEvent e)
  {
    if (!this.frame.scrollBarsUpdating) {
      DemoTimer.tick();
      ViewAxis nt = this.frame.activeChannel.getHorizontalAxis();
      // Unlike the vertical bar, this fraction is not inverted. Value 0.3 with extent 0.4 gives
      // 0.3/0.6 = 0.5, and a value at its maximum of 1 − extent gives 1.
      nt.setPosition(nt.fractionToPosition(this.frame.horizontalScrollBar.getNormalizedValue() / (1.0D - this.frame.horizontalScrollBar.getNormalizedExtent())));
    }
  }
}
