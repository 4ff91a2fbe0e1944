/*
 * An ActionListener that asks the SignalFrame given at construction to center its view each time
 * an action fires.
 */
package app.raven.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CenterViewListener implements ActionListener
{
  private final SignalFrame frame;

  CenterViewListener(final SignalFrame frame)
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
