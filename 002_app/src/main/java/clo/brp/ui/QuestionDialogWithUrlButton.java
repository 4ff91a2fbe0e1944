/*
 * Modal Yes/No question dialog with an extra button that opens a URL. The extra button is handed
 * to the base dialog. Its listener then calls Application.openUrl with the URL read through
 * getUrl(). The message is shown one label per line, with a question icon on the left except on
 * macOS. Pressing Yes runs validateInput(), which sets the flag that isAccepted() reports.
 */
package clo.brp.ui;

import app.raven.Application;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class QuestionDialogWithUrlButton extends BasicDialog {
  private JButton urlButton;
  private boolean accepted;
  private String url;

  public QuestionDialogWithUrlButton(Frame parent, String message, String buttonWord, String url) {
    super(parent, 33, true, true, new JButton(buttonWord));
    setModal(true);
    accepted = false;
    this.url = url;

    AbstractButton okButton = getButton(1);
    okButton.setText("Yes");
    okButton.setMnemonic('Y');

    AbstractButton cancelButton = getButton(32);
    cancelButton.setText("No");
    cancelButton.setMnemonic('N');

    // The base dialog's extraComponent is cast back to JButton so the listener can be attached to
    // it.
    urlButton = (JButton) extraComponent;
    urlButton.addActionListener(
        new ActionListener() {
          // opens the dialog's url
          private final QuestionDialogWithUrlButton dialog = QuestionDialogWithUrlButton.this;

          public void actionPerformed(ActionEvent event) {
            Application.openUrl(getUrl(dialog));
          }
        });

    // one label per line of the message
    JPanel labelPanel = new JPanel();
    labelPanel.setLayout(new GridLayout(0, 1));
    labelPanel.add(new JLabel(""));

    // Each newline ends a label, and the text after the last newline becomes the final label. A
    // trailing newline therefore gives an empty label, and a message with no newline gives a
    // single label. Every line is padded with four spaces on each side.
    String rest = message;
    int pos = rest.indexOf("\n");
    while (pos != -1) {
      String line = rest.substring(0, pos);
      JLabel label = new JLabel("    " + line + "    ");
      label.setForeground(Color.BLACK);
      labelPanel.add(label);
      rest = rest.substring(pos + 1);
      pos = rest.indexOf("\n");
    }

    JLabel lastLabel = new JLabel("    " + rest + "    ");
    lastLabel.setForeground(Color.BLACK);
    labelPanel.add(lastLabel);
    // Blank labels at the top and bottom of the one-column grid pad the text vertically.
    labelPanel.add(new JLabel(""));

    JPanel centerPanel = new JPanel();
    centerPanel.setLayout(new BorderLayout());
    centerPanel.add(labelPanel, BorderLayout.CENTER);

    if (!Application.isMacOs()) {
      Box iconRow = Box.createHorizontalBox();
      iconRow.add(Box.createHorizontalStrut(6));
      iconRow.add(new JLabel(Application.getIcon("Question.gif")));
      iconRow.add(Box.createHorizontalStrut(6));

      Box iconColumn = Box.createVerticalBox();
      iconColumn.add(Box.createVerticalStrut(6));
      iconColumn.add(iconRow);

      JPanel westPanel = new JPanel();
      westPanel.setLayout(new BorderLayout());
      westPanel.add(iconColumn, BorderLayout.NORTH);

      centerPanel.add(westPanel, BorderLayout.WEST);
    }

    getContentPane().add(centerPanel);

    pack();
  }

  public boolean isAccepted() {
    return accepted;
  }

  protected boolean validateInput() {
    // Marks the dialog accepted, then leaves the return value to the base check.
    accepted = true;
    return super.validateInput();
  }

  static String getUrl(QuestionDialogWithUrlButton dialog) {
    return dialog.url;
  }
}
