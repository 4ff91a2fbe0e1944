/*
 * Shows a modal notice that QuickTime is missing and names the media that cannot be opened without
 * it. A "Do not show again" check box is supplied to BasicDialog as its accessory, and after show
 * returns shouldShowAgain reports whether the user left it clear.
 */
package app.raven;

import clo.brp.ui.BasicDialog;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.Insets;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

class QuickTimeNotAvailableDialog extends BasicDialog {
    private JCheckBox doNotShowCheckBox;
    
    QuickTimeNotAvailableDialog(Frame frame) {
        super(frame, 1, true, true, new JCheckBox("Do not show again", false));
        
        setModal(true);
        setTitle("QuickTime Not Detected");
        
        doNotShowCheckBox = (JCheckBox)accessory;
        
        StringBuffer text = new StringBuffer();
        
        text.append("QuickTime was not detected. You will not be able to open\n");
        
        // With Tritonus available only CD tracks are named, giving "You will not be able to
        // open\nCD tracks until QuickTime is installed."; without it compressed audio files are
        // named as well.
        if (Application.isTritonusAvailable()) {
            text.append("CD tracks ");
        } else {    
            text.append("compressed audio files or CD tracks ");
        }
    
        text.append("until QuickTime is installed.");
        
        JPanel messagePanel = BasicDialog.createMessagePanel(text.toString());
        messagePanel.setBorder(new EmptyBorder(new Insets(6, 6, 6, 6)));
        
        getContentPane().add(messagePanel, BorderLayout.CENTER);
        pack();
    }
    
    /**
     * True unless the user ticked the box.
     */
    boolean shouldShowAgain() {
        return !doNotShowCheckBox.isSelected();
    }
}
