/*
 * Opens the shared maximum heap size configuration dialog when the memory manager's Configure
 * button is pressed; MemoryManager registers itself as that dialog's parent when it is built.
 */
package audio.util;

import clo.brp.ui.MaximumHeapSizeConfigurationDialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ConfigureAction implements ActionListener {

    private final MemoryManager manager;

    ConfigureAction(MemoryManager manager) {
        this.manager = manager;
    }

    public void actionPerformed(ActionEvent e) {
        MaximumHeapSizeConfigurationDialog.getInstance()
                .setVisible(true);
    }
}
