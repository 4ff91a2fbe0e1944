/*
 * An ActionListener that passes the SignalFrame given at construction to
 * SignalFrame.commitSelection each time an action fires.
 */
package app.raven.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CommitSelectionListener implements ActionListener
{
  private final SignalFrame frame;

  CommitSelectionListener(final SignalFrame frame)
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
