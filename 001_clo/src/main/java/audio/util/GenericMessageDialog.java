/*
 * Shows a modal dialog whose message is laid out by BasicDialog.createMessagePanel with a
 * six-pixel margin, then sized to fit and centred over the given frame.
 */
package audio.util;

import clo.brp.ui.BasicDialog;

import java.awt.Frame;

import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public class GenericMessageDialog extends BasicDialog {

    GenericMessageDialog(Frame frame, String title, String message) {
        super(frame, 1, true, true, null);
        setModal(true);
        setTitle(title);
        JPanel panel = BasicDialog.createMessagePanel(message);
        panel.setBorder(new EmptyBorder(6, 6, 6, 6));
        getContentPane().add(panel, "Center");
        pack();
        setLocationRelativeTo(frame);
    }
}
