package clo.brp.raven.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SignalFrame$4 implements ActionListener
{
  private final SignalFrame frame;

  SignalFrame$4(final SignalFrame frame)
  {
    this.frame = frame;
  }

  /**
   * Center-view action; delegates to the frame.
   */
  public void actionPerformed(ActionEvent e)
  {
    this.frame.centerView();
  }
}
