/*
 * Handles the Reclaim button by requesting a garbage collection and refreshing the manager's
 * memory figures.
 */
package audio.util;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ReclaimAction implements ActionListener {

    private final MemoryManager manager;

    ReclaimAction(MemoryManager manager) {
        this.manager = manager;
    }

    public void actionPerformed(ActionEvent e) {
        manager.collectAndRefresh();
    }
}
