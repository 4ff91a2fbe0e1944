/*
 * Removes the selected item if it is removable, then clears the selection, requests a collection
 * and refreshes the figures. It does nothing when no item is selected or the item cannot be
 * removed.
 */
package audio.util;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RemoveAction implements ActionListener {

    private final MemoryManager manager;

    RemoveAction(MemoryManager manager) {
        this.manager = manager;
    }

    public void actionPerformed(ActionEvent e) {
        if (null != manager.selectedItem && manager.selectedItem.isRemovable()) {
            manager.selectedItem.remove();
            manager.clearSelection();
            manager.collectAndRefresh();
        }
    }
}
