package clo.brp.ui;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.WindowConstants;

/**
 * This is used to display a progress dialog box.
 */
public class ProgressDialog extends JDialog {
    private JLabel messageLabel;
    private JProgressBar progressBar;

    /**
     * The value of the minimum slider position.
     */
    private double min = 0;

    /**
     * The value of the maximum slider position.
     */
    private double max = 1;

    /**
     * True if the user cancelled the progress dialog box.
     */
    private boolean cancelled;

    /**
     * Creates a new progress dialog box.
     *
     * @param parent the parent frame
     * @param cancel display the cancel button
     */
    public ProgressDialog(Frame parent, boolean cancel) {
        super(parent, true);

        messageLabel = new JLabel();
        progressBar = new JProgressBar(0, 10000);
        Box labelBox = Box.createHorizontalBox();
        labelBox.add(messageLabel);
        labelBox.add(Box.createHorizontalGlue());

        Box barBox = Box.createHorizontalBox();
        barBox.add(progressBar);

        Box contentBox = Box.createVerticalBox();
        contentBox.add(labelBox);
        contentBox.add(Box.createVerticalStrut(3));
        contentBox.add(barBox);

        JOptionPane pane;
        if (cancel) {
            JButton cancelButton = new JButton("Cancel");
            cancelButton.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent ae) {
                        cancelled = true;
                    }
                }
            );
            pane = new JOptionPane(
                contentBox,
                JOptionPane.INFORMATION_MESSAGE,
                0,
                null,
                new Object[]{cancelButton},
                cancelButton
            );
        } else {
            setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
            pane = new JOptionPane(
                contentBox,
                JOptionPane.INFORMATION_MESSAGE,
                0,
                null,
                new Object[0]
            );
        }

        setContentPane(pane);
        pack();
    }

    /**
     * Sets the message that appears at the top of the progress dialog box.
     *
     * @param message the message to display
     */
    public void setMessage(String message) {
        messageLabel.setText(message);
    }

    /**
     * Sets the progress of the operation.
     *
     * @param completed 0-1 percent completed (0 means 0%, 1 means 100%)
     */
    public void setProgress(double completed) {
        if (completed < min) {
            completed = min;
        } else if (completed > max) {
            completed = max;
        }

        int value = 0 + (int)Math.round(10000 / (max - min) * completed);
        progressBar.setValue(value);
    }

    /**
     * Returns true if the user has clicked on the cancel button.
     *
     * @return true if the operation was cancelled
     */
    public boolean isCancelled() {
        return cancelled;
    }
}
