/*
 * A modal dialog that asks whether to visit the QuickTime website. The "Do not ask me again"
 * checkbox is given to the BasicDialog constructor and read back through extraComponent. After the
 * dialog closes, the caller reads isWebsiteChosen and isAskEnabled.
 */
package app.raven;

import clo.brp.ui.BasicDialog;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Insets;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

class QuickTimeInstallDialog extends BasicDialog {
    private JCheckBox doNotAskCheckBox;
    private boolean websiteChosen = false;
    
    QuickTimeInstallDialog(Frame owner) {
        super(owner, 33, true, true,
                new JCheckBox("Do not ask me again", false));
        setModal(true);
        setTitle("QuickTime Not Detected");
        doNotAskCheckBox = (JCheckBox) extraComponent;
        
        Container pane = getContentPane();
        
        StringBuffer message = new StringBuffer();
        
        message.append("QuickTime for Java was not detected. QuickTime for Java must be installed to open\n");
        message.append("compressed audio files, such as MP3s. To install, go to the QuickTime website and\n");
        message.append("download the standalone installer and run it. Select 'Custom Install' and then\n");
        message.append("click 'Select All.' After the install is finished restart Raven.\n");
        
        JPanel messagePanel = createMessagePanel(message.toString());
        
        messagePanel.setBorder(new EmptyBorder(new Insets(6, 6, 6, 6)));
        pane.add(messagePanel, BorderLayout.CENTER);
        
        getButton(1).setText("Go To QuickTime Website");
        getButton(32).setText("Just Run Raven");
        
        pack();
    }

    /**
     * This is the only place websiteChosen becomes true, and nothing resets it. isWebsiteChosen
     * therefore reports whether validateInput ran while this dialog was open.
     */
    public boolean validateInput() {
        websiteChosen = true;
        
        return true;
    }
    
    boolean isWebsiteChosen() {
        return websiteChosen;
    }

    /**
     * Reverses the checkbox: when it is ticked, this returns false, and QuickTimeHelper then stops
     * showing the prompt.
     */
    boolean isAskEnabled() {
        return !doNotAskCheckBox.isSelected();
    }
}
