package clo.brp.ui;

import app.error.ErrorReporter;
import app.raven.Application;
import app.raven.ui.MainFrame;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.io.IOException;
import java.net.URL;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Displays and accepts the license agreement for the application.
 * Always parented on the application main frame.
 */
public class LicenseAgreementDialog extends BasicDialog {

  private boolean accepted = false;

  /**
   * Creates and displays the license agreement dialog.
   * 
   * @param licenseFile The name of the license agreement resource.
   * @param aboutString Text shown above the agreement, one label per line.
   */
  public LicenseAgreementDialog(String licenseFile, String aboutString) {

    // 33 is 1 + 32, the values passed to getButton below.
    super(MainFrame.getInstance(), 33, false, false);

    // Modal, so the setVisible(true) call at the end blocks until the dialog closes. Every
    // component must be added before that call, and isAccepted is meaningful once the constructor
    // returns.
    setModal(true);
    setTitle("" + Application.getAppName() + " License Agreement");

    // Relabel the dialog buttons as Accept and Decline.
    AbstractButton acceptButton = getButton(1);
    acceptButton.setText("Accept");
    acceptButton.setMnemonic('A');
    AbstractButton declineButton = getButton(32);
    declineButton.setText("Decline");
    declineButton.setMnemonic('D');
    setDefaultButton2((JButton) declineButton);

    JPanel labelPanel = new JPanel();
    labelPanel.setLayout(new GridLayout(0, 1));

    // Each piece ending in "\n" becomes its own label, and the text after the last newline becomes
    // a final label. "a\nb" gives two labels, and a trailing newline adds an empty one.
    String workingString = aboutString;
    int seg_end = workingString.indexOf("\n");
    while (seg_end != -1) {
      String segment = workingString.substring(0, seg_end);
      workingString = workingString.substring(seg_end + 1);
      JLabel label = new JLabel(segment);
      labelPanel.add(label);
      seg_end = workingString.indexOf("\n");
    }
    JLabel label = new JLabel(workingString);
    labelPanel.add(label);
    getContentPane().add(labelPanel, BorderLayout.NORTH);

    JPanel licensePanel = new JPanel();
    licensePanel.setLayout(new BorderLayout());
    try {
      URL licenseUrl = getLicenseUrl(licenseFile);
      JEditorPane editPane = new JEditorPane();
      editPane.setPage(licenseUrl);
      editPane.setEditable(false);

      JScrollPane scroller = new JScrollPane(editPane);
      // 22: vertical scrollbar always shown.
      scroller.setVerticalScrollBarPolicy(22);
      scroller.setSize(300, 300);
      licensePanel.add(scroller, BorderLayout.CENTER);
    } catch (IOException e) {
      // A load failure is only printed. The dialog is still shown, without the agreement text.
      System.out.println(e.getMessage());
    }
    getContentPane().add(licensePanel, BorderLayout.CENTER);

    setSize(600, 500);
    setVisible(true);
  }

  /**
   * Creates and displays the license agreement dialog.
   * 
   * @param licenseFile The name of the license agreement resource.
   */
  public LicenseAgreementDialog(String licenseFile) {

    super(MainFrame.getInstance(), 16, false, false);

    setModal(true);
    // Unlike the other constructor, this one leaves the button labels unchanged and shows no text
    // above the agreement.
    setTitle("" + Application.getAppName() + " License Agreement");

    JPanel licensePanel = new JPanel();
    licensePanel.setLayout(new BorderLayout());
    try {
      URL licenseUrl = getLicenseUrl(licenseFile);
      JEditorPane editPane = new JEditorPane();
      editPane.setPage(licenseUrl);
      editPane.setEditable(false);

      JScrollPane scroller = new JScrollPane(editPane);
      // 22: vertical scrollbar always shown.
      scroller.setVerticalScrollBarPolicy(22);
      scroller.setSize(300, 300);
      licensePanel.add(scroller, BorderLayout.CENTER);
    } catch (IOException e) {
      // As above, the dialog is still shown without the agreement text when loading fails.
      System.out.println(e.getMessage());
    }
    getContentPane().add(licensePanel, BorderLayout.CENTER);

    setSize(600, 500);
    setVisible(true);
  }

  /**
   * Returns true if the user has accepted the agreement.
   * 
   * @return True if accepted.
   */
  public boolean isAccepted() {
    return accepted;
  }

  /*
   * BasicDialog methods.
   */

  protected boolean validateInput() {
    // accepted is only ever set to true here and never reset.
    accepted = true;
    return true;
  }

  /**
   * Leaves accepted false, so a dismissed dialog reports not accepted.
   */
  protected void onCancel() {
    // Nothing to do on cancel.
  }

  public static String getResourceDir() {
    return "clo/brp/raven/";
  }

  public static URL getLicenseUrl(String licenseFile) {
    String resourceName = getResourceDir() + licenseFile;
    // Looked up through the system class loader, so the file must be on the class path. The name
    // is plain concatenation, so licenseFile is relative to getResourceDir().
    URL url = ClassLoader.getSystemResource(resourceName);
    if (url == null) {
      // Should never happen.
      ErrorReporter.throwInternalError("License agreement file \"" +
          licenseFile +
          "\" not found in directory \"" + getResourceDir() + "\".");
    }
    return url;
  }

}
