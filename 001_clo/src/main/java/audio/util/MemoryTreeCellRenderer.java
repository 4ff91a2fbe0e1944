/*
 * Draws each memory tree row with the default label rendering, then swaps in the icon of the row's
 * item. Nodes without an item keep the default icon.
 */
package audio.util;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

class MemoryTreeCellRenderer extends DefaultTreeCellRenderer {

    private final MemoryManager manager;

    MemoryTreeCellRenderer(MemoryManager manager) {
        this.manager = manager;
    }

    public Component getTreeCellRendererComponent(JTree tree, Object value,
            boolean selected, boolean expanded, boolean leaf, int row,
            boolean hasFocus) {
        // Every value in the tree must be a MemoryNode, or this cast throws ClassCastException.
        MemoryNode node = (MemoryNode) value;
        super.getTreeCellRendererComponent(tree, value, selected, expanded,
                leaf, row, hasFocus);

        Attributes item = node.getItem();
        if (item != null) {
            setIcon(item.getIcon());
        }
        return this;
    }

}
