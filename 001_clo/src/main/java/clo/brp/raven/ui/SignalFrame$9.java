package clo.brp.raven.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SignalFrame$9 implements ActionListener
{
  private final SignalFrame frame;

  SignalFrame$9(final SignalFrame frame)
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
