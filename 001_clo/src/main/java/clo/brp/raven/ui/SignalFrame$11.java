package clo.brp.raven.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SignalFrame$11 implements ActionListener
{
  private final SignalFrame frame;

  SignalFrame$11(final SignalFrame frame)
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
