/*
 * Builds a modal dialog that asks for a serial number. A Paste button fills the text field from
 * the clipboard, and when demoMode is set a second button is relabelled "Run Demo". One shared
 * instance is created lazily for the static parent frame. promptSerial clears the field, blocks
 * while the dialog is shown and returns whatever validateInput captured.
 */
package app.raven.ui;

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
import javax.swing.JPanel;
import javax.swing.JTextField;

public class RegistrationDialog extends BasicDialog {

    private static RegistrationDialog instance;
    /**
     * Read once when the class initializes. setParentFrame changes the dialog's owner only if it
     * runs before the first getInstance call, because the constructor reads this field and the
     * instance is then reused.
     */
    private static Frame parentFrame = MainFrame.getInstance();

    public static void setParentFrame(Frame frame) {
        parentFrame = frame;
    }

    public static RegistrationDialog getInstance() {
        if (instance == null)
            instance = new RegistrationDialog();
        return instance;
    }

    /*
     * Include demo button?
     */
    private static boolean demoMode = true;

    JTextField serialField;
    String enteredSerial;

    private RegistrationDialog() {
        super(parentFrame, 33, true, true, null);
        serialField = new JTextField(30);
        getButton(1).setText("Register");
        // demoMode is static and set before any instance exists. It decides here whether the
        // second button is relabelled, and in createInfoPanel whether the demo instruction line
        // appears.
        if (demoMode)
            getButton(32).setText("Run Demo");
        setModal(true);
        setTitle("Raven Registration");
        JButton pasteButton = new JButton("Paste");
        pasteButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ev) {
                serialField.paste();
            }
        });
        Icon icon = Application.getIcon(Application.getSplashImageName());
        JLabel iconLabel = new JLabel(icon);
        JPanel iconPanel = new JPanel();
        iconPanel.add(iconLabel);
        JPanel infoPanel = createInfoPanel();
        Box serialBox1 = Box.createHorizontalBox();
        serialBox1.add(Box.createHorizontalStrut(6));
        serialBox1.add(serialField);
        serialBox1.add(Box.createHorizontalStrut(6));
        serialBox1.add(pasteButton);
        serialBox1.add(Box.createHorizontalStrut(6));
        JPanel serialPanel = new JPanel();
        serialPanel.setLayout(new GridLayout(0, 1));
        serialPanel.add(serialBox1);
        // GridLayout gives every row the same height, so these three blank labels leave three
        // empty rows below the serial row.
        for (int i = 0; i != 3; i++)
            serialPanel.add(new JLabel(""));
        JPanel panel2 = new JPanel();
        panel2.setLayout(new BorderLayout());
        panel2.add(infoPanel, BorderLayout.NORTH);
        panel2.add(serialPanel, BorderLayout.SOUTH);
        Container cp = getContentPane();
        cp.add(iconPanel, BorderLayout.CENTER);
        cp.add(panel2, BorderLayout.EAST);
        pack();
    }

    private JPanel createInfoPanel() {
        String appName = Application.getAppName();
        // The blank labels are spacers; in the single-column grid each takes a full row and
        // separates the paragraphs.
        JLabel[] infoLabels
                = {new JLabel(""),
                   new JLabel(""),
                   new JLabel("  If you have a serial number for " + appName + ", then enter it  "),
                   new JLabel("  below and then press the \"Register\" button.  "),
                   new JLabel(""),
                   new JLabel("  We recommend that you copy the serial number from  "),
                   new JLabel("  the email that was sent to you, and then  "),
                   new JLabel("  press the \"Paste\" button to paste it into the text area.  "),
                   new JLabel(""),
                 demoMode ? new JLabel("  To use " + appName + " in demo mode, press the \"Run Demo\" button below.  ") : new JLabel(""),
                   new JLabel("") };
        JPanel panel = new JPanel();
        panel.setLayout(new GridLayout(0, 1, 5, 3));
        for (int i = 0; i != infoLabels.length; i++) {
            infoLabels[i].setForeground(Color.BLACK);
            panel.add(infoLabels[i]);
        }
        return panel;
    }

    public String promptSerial() {
        serialField.setText("");
        enteredSerial = null;
        // setVisible on a modal dialog blocks until the dialog is hidden, so the read below sees
        // that session's result. It stays null unless validateInput ran in between.
        setVisible(true);
        return enteredSerial;
    }

    /**
     * Any text is accepted, including an empty string, and stored for promptSerial.
     */
    protected boolean validateInput() {
        enteredSerial = serialField.getText();
        return true;
    }
}
