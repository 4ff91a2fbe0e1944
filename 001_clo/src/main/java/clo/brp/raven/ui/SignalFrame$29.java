/*
 * Responds to the internal frame gaining and losing activation. On activation it updates actions,
 * restores focus and repaints. On deactivation it clears the focused item first, so that the
 * action update and repaint that follow see nothing focused.
 */
package clo.brp.raven.ui;

import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

class SignalFrame$29 extends InternalFrameAdapter
{
  private final SignalFrame frame;

  SignalFrame$29(final SignalFrame frame)
  {
    this.frame = frame;
  }

  public void internalFrameActivated(InternalFrameEvent e)
  {
    this.frame.updateActions();
    SignalFrame.restoreFocus(this.frame);
    this.frame.refreshViews();
  }

  public void internalFrameDeactivated(InternalFrameEvent e)
  {
    SignalFrame.setFocusedItem(this.frame, (FocusItem) null);
    this.frame.updateActions();
    this.frame.refreshViews();
  }
}
