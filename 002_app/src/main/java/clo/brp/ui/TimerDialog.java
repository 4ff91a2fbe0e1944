/*
 * Modal message dialog whose OK button can be held disabled behind a countdown. With a positive
 * seconds count, the constructor starts a repeating task. Each run of that task counts one second
 * down, checks the wall clock with checkTime(), and shows the remaining time as the OK button's
 * text. When the count reaches zero, updateLabel() restores the button's original text, enables it
 * and stops the timer. With zero or less, the button is enabled at once. Pressing OK sets the flag
 * that isAccepted() reports.
 */
package clo.brp.ui;

import app.util.PeriodicTimer;
import app.util.RepeatingTask;
import app.util.TextFormat;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.Calendar;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class TimerDialog extends BasicDialog {
  private AbstractButton okButton;
  private String okLabel;
  private boolean accepted = false;
  private long startTime;
  private long lastTime;
  private PeriodicTimer timer;
  private Runnable ticker =
      new Runnable() {
        private final TimerDialog dialog = TimerDialog.this;

        public void run() {
          TimerDialog.decrementSeconds(dialog);
          dialog.checkTime();
          TimerDialog.refreshLabel(dialog);
        }
      };

  private int secondsLeft = 0;

  public TimerDialog(Frame parent, String message, String title, Icon icon, int secondsRemaining) {
    super(parent, 33, false, false);
    setModal(true);
    setTitle(title);
    okButton = getButton(1);
    // The original text is kept so it can be restored when the countdown ends.
    okLabel = okButton.getText();
    okButton.setEnabled(false);

    Container chooser = getContentPane();
    if (icon != null) {
      chooser.add(iconPanel(icon), BorderLayout.WEST);
    }
    chooser.add(messagePanel(message), BorderLayout.CENTER);
    pack();

    if (secondsRemaining > 0) {
      // One extra second is added because the first tick decrements before the label is drawn: 5
      // becomes 6, and the first tick shows 0:05.
      secondsLeft = secondsRemaining + 1;
      startTime = Calendar.getInstance().getTime().getTime();
      lastTime = startTime;
      timer = new RepeatingTask(1.0, ticker);
      timer.start();
    } else {
      secondsLeft = 0;
      updateLabel();
    }
  }

  public void checkTime() {
    if (secondsLeft > 0) {
      long currentTime = Calendar.getInstance().getTime().getTime();
      // A reading earlier than the last one, or more than 2000 ms after it, stops the timer; the
      // count then stays above zero and OK stays disabled.
      if (currentTime >= lastTime && currentTime <= lastTime + 2000) lastTime = currentTime;
      else {
        timer.stop();
      }
    }
  }

  private void updateLabel() {
    if (secondsLeft <= 0) {
      okButton.setText(okLabel);
      okButton.setEnabled(true);

      // The timer is null when the dialog was built with no countdown, so it is checked before
      // stopping.
      if (timer != null) timer.stop();
    } else {
      // Minutes and zero-padded seconds: 75 seconds shows as 1:15.
      String time = "" + secondsLeft / 60 + ":" + TextFormat.twoDigits(secondsLeft % 60);
      okButton.setText(time);
    }
  }

  // a panel that contains the selected icon
  private JPanel iconPanel(Icon icon) {
    JLabel label = new JLabel(icon);

    JPanel panel = new JPanel();
    panel.add(label);

    return panel;
  }

  // create the panel that shows one label per line of the message
  private JPanel messagePanel(String message) {
    JPanel panel = new JPanel();
    panel.setLayout(new GridLayout(0, 1));

    ArrayList lineVector = new ArrayList();
    String rest = message;
    // Splits on newlines; a trailing newline adds no empty line, but an empty line in the middle
    // of the message does.
    while (rest.length() > 0) {
      String line;
      int pos = rest.indexOf("\n");

      if (pos != -1) {
        line = rest.substring(0, pos);
        rest = rest.substring(pos + 1);
      } else {
        line = rest;
        rest = "";
      }

      lineVector.add(line);
    }

    // Blank labels above and below the message pad the one-column grid.
    panel.add(new JLabel("  "));
    for (int i = 0; i != lineVector.size(); i++) {
      JLabel label = new JLabel((String) lineVector.get(i));
      label.setForeground(Color.BLACK);
      panel.add(label);
    }
    panel.add(new JLabel("  "));

    return panel;
  }

  public boolean isAccepted() {
    return accepted;
  }

  protected boolean validateInput() {
    accepted = true;
    return super.validateInput();
  }

  static int decrementSeconds(TimerDialog dialog) {
    return --(dialog).secondsLeft;
  }

  static void refreshLabel(TimerDialog dialog) {
    (dialog).updateLabel();
  }
}
