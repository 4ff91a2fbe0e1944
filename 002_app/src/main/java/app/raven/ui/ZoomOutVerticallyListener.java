/*
 * Passes the vertical zoom-out action to the signal frame given at construction; the event itself
 * is not examined.
 */
package app.raven.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ZoomOutVerticallyListener implements ActionListener
{
  private final SignalFrame frame;

  ZoomOutVerticallyListener(final SignalFrame frame)
  {
    this.frame = frame;
  }

  /**
   * Vertical zoom-out action; delegates to the frame.
   */
  public void actionPerformed(ActionEvent e)
  {
    this.frame.zoomOutVertically();
  }
}
