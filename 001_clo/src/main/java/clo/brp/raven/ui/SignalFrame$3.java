package clo.brp.raven.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SignalFrame$3 implements ActionListener
{
  private final SignalFrame frame;

  SignalFrame$3(final SignalFrame frame)
  {
    this.frame = frame;
  }

  /**
   * Delete-selection action; delegates to SignalFrame.
   */
  public void actionPerformed(ActionEvent e)
  {
    SignalFrame.deleteSelection(this.frame);
  }
}
