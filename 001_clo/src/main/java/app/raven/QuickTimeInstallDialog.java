/*
 * Shows a modal notice that QuickTime for Java is missing. The notice gives install steps, two
 * relabelled buttons and a "Do not ask me again" check box, which is passed to the BasicDialog
 * constructor as its accessory. After show returns, the caller reads isJustRun and
 * shouldPromptAgain. justRun becomes true only through confirmJustRun.
 */
package app.raven;

import clo.brp.ui.BasicDialog;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.Insets;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

class QuickTimeInstallDialog extends BasicDialog {
    private JCheckBox doNotAskCheckBox;
    private boolean justRun = false;
    
    QuickTimeInstallDialog(Frame frame) {
        super(frame, 33, true, true, new JCheckBox("Do not ask me again", false));
        
        setModal(true);
        setTitle("QuickTime Not Detected");
        
        // The superclass holds the check box in its accessory field; the cast keeps a typed
        // reference so shouldPromptAgain can read the box after the dialog closes.
        doNotAskCheckBox = (JCheckBox)accessory;
        
        getContentPane();
        
        StringBuffer text = new StringBuffer();
        
        text.append("QuickTime for Java was not detected. QuickTime for Java must be installed to open\n");
        text.append("compressed audio files, such as MP3s. To install, go to the QuickTime website and\n");
        text.append("download the standalone installer and run it. Select 'Custom Install' and then\n");
        text.append("click 'Select All.' After the install is finished restart Raven.\n");
        
        JPanel messagePanel = BasicDialog.createMessagePanel(text.toString());        
        messagePanel.setBorder(new EmptyBorder(new Insets(6, 6, 6, 6)));
        
        getContentPane().add(messagePanel, BorderLayout.CENTER);
        
        getButton(1).setText("Go To QuickTime Website");
        getButton(32).setText("Just Run Raven");

        // Packing comes last so the size accounts for the message panel and both new button
        // labels.
        pack();
    }
        
        /**
         * Records the user's choice for isJustRun and returns true.
         */
        public boolean confirmJustRun() {
            justRun = true;
            
            return true;
        }
        
        boolean isJustRun() {
            return justRun;
        }
        
        /**
         * Inverted: ticking "Do not ask me again" makes this false.
         */
        boolean shouldPromptAgain() {
            return !doNotAskCheckBox.isSelected();
        }
}
