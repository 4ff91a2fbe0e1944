/*
 * Forwards the action event to the frame's zoomToSelection and ignores the event itself.
 */
package clo.brp.raven.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SignalFrame$18 implements ActionListener
{
  private final SignalFrame frame;

  SignalFrame$18(final SignalFrame frame)
  {
    this.frame = frame;
  }

  public void actionPerformed(ActionEvent e)
  {
    this.frame.zoomToSelection();
  }
}
