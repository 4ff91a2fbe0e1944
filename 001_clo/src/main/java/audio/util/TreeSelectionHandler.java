/*
 * On each selection change in the tree table, looks up the item for the selected path and stores
 * it as the manager's selectedItem. The Remove button is enabled only when that item exists and is
 * removable.
 */
package audio.util;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.tree.TreePath;

class TreeSelectionHandler implements ListSelectionListener {

    private final JTreeTable treeTable;
    private final MemoryManager manager;

    TreeSelectionHandler(MemoryManager manager, JTreeTable treeTable) {
        this.manager = manager;
        this.treeTable = treeTable;
    }

    public void valueChanged(ListSelectionEvent event) {
        // Convert rows into nodes.
        TreePath path = treeTable.getSelectedPath();
        // Overwritten on every change, so RemoveAction acts on the latest selection.
        manager.selectedItem = manager.treeModel.getItem(path);
        if ((null != manager.selectedItem) && manager.selectedItem.isRemovable()) {
            manager.removeButton.setEnabled(true);
        } else {
            manager.removeButton.setEnabled(false);
        }
    }
}
