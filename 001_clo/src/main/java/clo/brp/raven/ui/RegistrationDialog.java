/*
 * Shows a modal dialog that asks for a serial number, with the splash image on the left and
 * instructions and a text field on the right. A single shared instance is created lazily.
 * showDialog clears the field, blocks while the modal dialog is visible, and then returns whatever
 * validateSerial accepted, or null. The buttons come from BasicDialog through the flag value
 * passed to its constructor, and the Paste button fills the field from the clipboard.
 */
package clo.brp.raven.ui;

import app.raven.Application;
import clo.brp.ui.BasicDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class RegistrationDialog extends BasicDialog
{
  private static RegistrationDialog instance = null;
  /**
   * The constructor reads this once, so setParentFrame only has an effect if it is called before
   * the first getInstance.
   */
  private static Frame parentFrame = MainFrame.getInstance();

  /**
   * Read both by the constructor and by createInstructionPanel, so it must be set before the
   * single instance is built.
   */
  private static boolean demoAvailable = true;

  public static void setParentFrame(Frame frame) {
    parentFrame = frame;
  }

  public static RegistrationDialog getInstance() {
    if (instance == null) {
      instance = new RegistrationDialog();
    }
    return instance;
  }

  JTextField serialField = new JTextField(30);
  String serialNumber;

  private RegistrationDialog()
  {
    // button flags: 1 (Register) and 32 (Run Demo)
    super(parentFrame, 33, true, true, null);
    getButton(1).setText("Register");
    if (demoAvailable) {
      getButton(32).setText("Run Demo");
    }
    setModal(true);
    setTitle("Raven Registration");

    JButton pasteButton = new JButton("Paste");
    pasteButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        serialField.paste();
      }
    });

    Icon splashImage = Application.loadIcon(Application.getSplashImageName());
    JLabel splashLabel = new JLabel(splashImage);
    JPanel imagePanel = new JPanel();
    imagePanel.add(splashLabel);

    JPanel registrationPanel = createInstructionPanel();

    Box hbox = Box.createHorizontalBox();
    hbox.add(Box.createHorizontalStrut(6));
    hbox.add(serialField);
    hbox.add(Box.createHorizontalStrut(6));
    hbox.add(pasteButton);
    hbox.add(Box.createHorizontalStrut(6));

    JPanel pasteBox = new JPanel();
    pasteBox.setLayout(new GridLayout(0, 1));
    pasteBox.add(hbox);
    // The three empty labels share the one-column grid with the field row, which makes four
    // equal-height rows and leaves blank space below the field.
    for (int i = 0; i != 3; i++) {
      pasteBox.add(new JLabel(""));
    }

    JPanel registrationBox = new JPanel();
    registrationBox.setLayout(new BorderLayout());
    registrationBox.add(registrationPanel, BorderLayout.NORTH);
    registrationBox.add(pasteBox, BorderLayout.SOUTH);

    Container cp = getContentPane();
    cp.add(imagePanel, BorderLayout.CENTER);
    cp.add(registrationBox, BorderLayout.EAST);

    pack();
  }

  /**
   * Builds a one-column grid of eleven labels, where the empty labels act as spacer rows. When no
   * demo is available the demo line is replaced by an empty label, so the row count and panel
   * height stay the same either way.
   */
  private JPanel createInstructionPanel() {
    String appName = Application.getAppName();
    JLabel[] message = new JLabel[] {
      new JLabel(""),
      new JLabel(""),
      new JLabel("  If you have a serial number for " + appName + ", then enter it  "),
      new JLabel("  below and then press the \"Register\" button.  "),
      new JLabel(""),
      new JLabel("  We recommend that you copy the serial number from  "),
      new JLabel("  the email that was sent to you, and then  "),
      new JLabel("  press the \"Paste\" button to paste it into the text area.  "),
      new JLabel(""),
      demoAvailable ?
          new JLabel("  To use " + appName + " in demo mode, press the \"Run Demo\" button below.  ")
          : new JLabel(""),
      new JLabel("")
    };
    JPanel message_panel = new JPanel();
    message_panel.setLayout(new GridLayout(0, 1, 5, 3));
    for (int i = 0; i != message.length; i++)  {
      message[i].setForeground(Color.BLACK);
      message_panel.add(message[i]);
    }
    return message_panel;
  }

  /**
   * Resets both the text and the result before showing the dialog, so a value from an earlier run
   * is never returned. Because the dialog is modal, setVisible blocks until it closes. Within this
   * class, only validateSerial gives serialNumber a non-null value.
   */
  public String showDialog() {
    serialField.setText("");
    serialNumber = null;
    setVisible(true);
    return serialNumber;
  }

  /**
   * Trims the text first, so surrounding spaces from a pasted serial are ignored. Text that ends
   * with the example address shows a warning and returns false. Anything else, including an empty
   * string, is stored and returns true.
   */
  protected boolean validateSerial() {
    String sn = serialField.getText().trim();
    if (sn.endsWith("registrant@mail.example")) {
      JOptionPane.showMessageDialog(
          this,
          "Please include your own email address\n" +
          "at the end of the serial number instead of\n" +
          "the example address (registrant@mail.example)\n" +
          "that was included in your license email.",
          "Incorrect Email Address",
          JOptionPane.WARNING_MESSAGE
      );
      return false;
    }
    serialNumber = sn;
    return true;
  }
}
