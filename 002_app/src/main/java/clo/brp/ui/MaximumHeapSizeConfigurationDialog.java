/*
 * Lets the user set the maximum heap size, in megabytes, through a shared modal dialog.
 * configureHeapSize shows it and blocks until it closes; setVisible preloads the field with the
 * current maximum from HeapSizeManager, and validateInput checks and applies the entered value,
 * recording it so configureHeapSize can return it. Values above 512 need an extra confirmation,
 * and a successful apply asks for a restart.
 */
package clo.brp.ui;

import app.raven.Application;
import app.util.HeapSizeManager;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagLayout;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class MaximumHeapSizeConfigurationDialog extends BasicDialog {
    private static MaximumHeapSizeConfigurationDialog instance;

    public static MaximumHeapSizeConfigurationDialog getInstance() {
        // Created lazily with no owner frame.
        if (instance == null) {
            instance = new MaximumHeapSizeConfigurationDialog((Frame)null);
        }

        return instance;
    }

    public static void recreate(Dialog dialog) {
        // Rebuilds the instance with the given dialog as owner; getInstance then returns this one.
        instance = new MaximumHeapSizeConfigurationDialog(dialog);
    }

    private MaximumHeapSizeConfigurationDialog(Frame frame) {
        super(frame, 33, true, true);
        buildLayout();
    }

    private MaximumHeapSizeConfigurationDialog(Dialog dialog) {
        super(dialog, 33, true, true);
        buildLayout();
    }

    /**
     * Assigned before either constructor body runs, so buildLayout can configure it.
     */
    private IntegerTextField heapField = new IntegerTextField(5);

    /** The size applied by the last OK, in megabytes. */
    private int appliedSize;

    /**
     * Shows the dialog over the given one until it is closed, and returns the maximum heap size
     * that it applied, in megabytes, or 0 if none was.
     */
    public int configureHeapSize(Dialog parent) {
        // Reset first so that cancelling returns 0 rather than the size from an earlier run.
        appliedSize = 0;
        setModal(true);
        setLocationRelativeTo(parent);
        // The dialog is modal, so this call blocks until it is closed.
        setVisible(true);
        return appliedSize;
    }

    private void buildLayout() {
        setTitle("Configure Maximum Heap Size");
        heapField.setMinimum(1);
        heapField.setMaxLength(5);
        heapField.setHorizontalAlignment(SwingConstants.LEFT);

        JPanel panel = new JPanel();
        panel.setLayout(new GridBagLayout());
        GridConstraintsFactory gc = new GridConstraintsFactory();

        panel.add(new JLabel("Maximum Heap Size:"), gc.getCellConstraints(0, 0));
        panel.add(heapField, gc.getCellConstraints(0, 1));
        panel.add(new JLabel("Megabytes"), gc.getCellConstraints(0, 2));
        getContentPane().add(panel, BorderLayout.CENTER);
        pack();

        Dimension dim = heapField.getPreferredSize();
        // The minimum width is half the preferred width, so when GridBagLayout falls back to
        // minimum sizes the field still shows at half width.
        dim.width /= 2;
        heapField.setMinimumSize(dim);
    }

    public void setVisible(boolean flag) {
        // Where the size is unknown it reads 0, which the field, whose minimum is 1, refuses.
        if (flag && HeapSizeManager.getMaxHeapMb() > 0) {
            heapField.setIntValue(HeapSizeManager.getMaxHeapMb());
        }
        super.setVisible(flag);
    }

    protected boolean validateInput() {
        boolean ok = false;

        // An empty field skips the apply, leaving ok false and showing the failure message.
        if (heapField.getText().length() > 0) {
            int heapSize = heapField.getIntValue();
            // Exactly 512 applies without asking; 513 and above need a Yes.
            if (heapSize > 512) {
                int choice = JOptionPane.showConfirmDialog(this,
                    "Are you sure you want to set the maximum\n" +
                    "heap size to " + heapSize + " megabytes?",
                    "Confirm high max heap size?",
                    JOptionPane.YES_NO_OPTION,
                    JOptionPane.QUESTION_MESSAGE
                );
                if (choice != JOptionPane.YES_OPTION) {
                    // Declining returns false with no error message, and nothing is applied.
                    return false;
                }
            }

            ok = HeapSizeManager.applyMaxHeap(heapSize);
        }

        if (ok) {
            // ok is only true after an apply, so the field still holds the applied value.
            appliedSize = heapField.getIntValue();
            Application.showRestartDialog("The maximum heap size has been reconfigured.", true);
        } else {
            JOptionPane.showMessageDialog(this,
                "Reconfiguration of the maximum heap\n" +
                "size failed.  The maximum heap size will\n" +
                "be unchanged the next time you launch Raven.\n",
                "Maximum Heap Size Unchanged",
                JOptionPane.ERROR_MESSAGE
            );
        }

        return ok;
    }
}
