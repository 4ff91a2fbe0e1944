/*
 * An ActionListener that passes the SignalFrame given at construction to
 * SignalFrame.deleteSelection each time an action fires.
 */
package app.raven.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DeleteSelectionListener implements ActionListener
{
  private final SignalFrame frame;

  DeleteSelectionListener(final SignalFrame frame)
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
