/*
 * Forwards the action event to the frame's zoomToFullView and ignores the event itself.
 */
package clo.brp.raven.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SignalFrame$30 implements ActionListener
{
  private final SignalFrame frame;

  SignalFrame$30(final SignalFrame frame)
  {
    this.frame = frame;
  }

  public void actionPerformed(ActionEvent e)
  {
    this.frame.zoomToFullView();
  }
}
