/*
 * Tree cell renderer for the memory tree: it draws each node with the default look, then swaps in
 * the icon of the node's MemoryAllocation when there is one.
 */
package app.util;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

class MemoryManager$MemoryTreeCellRenderer extends DefaultTreeCellRenderer
{
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel,
											   boolean expanded, boolean leaf, int row,
											   boolean hasFocus)
	{
		MemoryTreeNode node = (MemoryTreeNode)value;

		super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
		
		MemoryAllocation alloc = node.getAllocation();
		// Nodes without an allocation keep the default renderer's icon.
		if (alloc != null)
		{
			setIcon(alloc.getIcon());
		}
		return this;
	}

	MemoryManager$MemoryTreeCellRenderer(MemoryManager manager)
	{
		this.manager = manager;
	}

	private final MemoryManager manager;
}
