package clo.brp.raven.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SignalFrame$23 implements ActionListener
{
  private final SignalFrame frame;

  SignalFrame$23(final SignalFrame frame)
  {
    this.frame = frame;
  }

  /**
   * Commit-selection action; delegates to SignalFrame.
   */
  public void actionPerformed(ActionEvent e)
  {
    SignalFrame.commitSelection(this.frame);
  }
}
