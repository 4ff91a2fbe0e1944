/*
 * Gives each control-point index a 1×1 focusable label, so that keyboard focus can rest on a
 * point. When it gains focus, the point is marked focused in every view, but only if the stored
 * view is the frame's active view. When it loses focus, the mark is cleared in every view with no
 * such check. Key presses go to the active view together with the index. Each change is followed
 * by a refresh of the affected view.
 */
package app.raven.ui;

import java.awt.Dimension;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Iterator;

import javax.swing.JLabel;

class SignalFrame$ControlPointFocusHandler extends JLabel
{
  int index;
  SignalView point;
  private final SignalFrame frame;

  public SignalFrame$ControlPointFocusHandler(final SignalFrame signalFrame, int pointIndex, SignalView channel)
  {
    this.frame = signalFrame;

    this.index = pointIndex;
    this.point = channel;
    // A 1×1, visible, focusable, enabled label is enough for it to hold keyboard focus while
    // staying visually negligible.
    setSize(new Dimension(1, 1));
    setVisible(true);
    setFocusable(true);
    setRequestFocusEnabled(true);
    setEnabled(true);
    addFocusListener(new FocusListener()
    {
      public void focusLost(FocusEvent e)
      {
        if (frame.views != null)
          for (Iterator iter = frame.views.iterator(); iter.hasNext(); ) {
            SignalView enpt = (SignalView)iter.next();
            enpt.setControlPointFocused(index, false);
            frame.refreshView(enpt);
          }
      }

      public void focusGained(FocusEvent e)
      {
        // This check means a handler that belongs to an inactive view never marks points focused,
        // although focusLost above clears the marks unconditionally.
        if ((frame.views != null) && (point == frame.activeView))
          for (Iterator iter = frame.views.iterator(); iter.hasNext(); ) {
            SignalView enpt = (SignalView)iter.next();
            enpt.setControlPointFocused(index, true);
            frame.refreshView(enpt);
          }
      }
    });
    addKeyListener(new KeyListener()
    {
      public void keyTyped(KeyEvent e)
      {
      }

      public void keyReleased(KeyEvent e)
      {
      }

      public void keyPressed(KeyEvent e)
      {
        // Only presses are forwarded, and they go to whichever view is active at the time, not to
        // the stored point.
        frame.activeView.controlPointKeyPressed(index, e);
      }
    });
  }

  public String toString()
  {
    return "ControlPointFocusHandler[" + this.index + "]";
  }
}
