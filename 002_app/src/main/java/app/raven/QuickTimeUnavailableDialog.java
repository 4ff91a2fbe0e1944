/*
 * A modal notice that QuickTime is missing, with a "Do not show again" checkbox. The checkbox is
 * given to the BasicDialog constructor and read back through extraComponent.
 */
package app.raven;

import clo.brp.ui.BasicDialog;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.Insets;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

class QuickTimeUnavailableDialog extends BasicDialog {
    private JCheckBox doNotShowCheckBox;
    
    QuickTimeUnavailableDialog(Frame owner) {
        super(owner, 1, true, true,
                new JCheckBox("Do not show again", false));
        setModal(true);
        setTitle("QuickTime Not Detected");
        doNotShowCheckBox = (JCheckBox) extraComponent;

        StringBuffer message = new StringBuffer();
        
        message.append("QuickTime was not detected. You will not be able to open\n");
        message.append("compressed audio files or CD tracks until QuickTime is\n");
        message.append("installed.");
        
        JPanel messagePanel = createMessagePanel(message.toString());
        
        messagePanel.setBorder(new EmptyBorder(new Insets(6, 6, 6, 6)));
        getContentPane().add(messagePanel, BorderLayout.CENTER);
        
        pack();
    }

    /**
     * Returns true while the box is unticked; when it returns false, QuickTimeHelper stops showing
     * this notice.
     */
    boolean shouldShowAgain() {
        return !doNotShowCheckBox.isSelected();
    }
}
