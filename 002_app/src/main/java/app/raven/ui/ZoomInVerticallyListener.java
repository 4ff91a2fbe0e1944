/*
 * Passes the vertical zoom-in action to the signal frame given at construction; the event itself
 * is not examined.
 */
package app.raven.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ZoomInVerticallyListener implements ActionListener
{
  private final SignalFrame frame;

  ZoomInVerticallyListener(final SignalFrame frame)
  {
    this.frame = frame;
  }

  /**
   * Vertical zoom-in action; delegates to the frame.
   */
  public void actionPerformed(ActionEvent e)
  {
    this.frame.zoomInVertically();
  }
}
