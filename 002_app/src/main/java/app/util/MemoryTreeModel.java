package app.util;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.tree.TreePath;

/**
 * The tree of memory allocations that the Memory Manager shows: each allocation sits at the path
 * of its dotted name, so the allocations of a window come under that window's node. The second
 * column shows sizes in kilobytes.
 */
public class MemoryTreeModel implements TreeTableModel
{
	static String[] columnNames = {"Window Component", "Size (KB)"};

	private MemoryTreeNode root = new MemoryTreeNode("Windows", null);
	private List listeners = new ArrayList();

	public MemoryTreeModel()
	{
	}

	public int getMaxWidth(int column)
	{
		return column == 1 ? 120 : -1;
	}

	public int getMinWidth(int column)
	{
		return column == 1 ? 80 : -1;
	}

	public TableCellRenderer getRenderer(int column)
	{
		return column == 1 ? new MemoryTreeModel$1(this, null) : null;
	}

	/** The node of the allocation, or null if it is not in the tree. */
	public synchronized MemoryTreeNode getNode(MemoryAllocation allocation)
	{
		return find(root, allocation);
	}

	private MemoryTreeNode find(MemoryTreeNode node, MemoryAllocation allocation)
	{
		if (node.getAllocation() == allocation)
			return node;
		for (int i = 0; i != node.children.size(); i++) {
			MemoryTreeNode found = find((MemoryTreeNode) node.children.get(i), allocation);
			if (found != null)
				return found;
		}
		return null;
	}

	public synchronized void addAllocation(MemoryAllocation allocation)
	{
		// The allocation goes under the one whose name and separator begin its own, such as its
		// window's, whatever that name holds; the rest of its name is a path below it.
		MemoryTreeNode node = root;
		String name = allocation.getName();
		for (int i = 0; i != node.children.size(); i++) {
			MemoryTreeNode child = (MemoryTreeNode) node.children.get(i);
			String prefix = child + MemoryAllocation.getSeparator();
			if (child.getAllocation() != null && name.startsWith(prefix)) {
				node = child;
				name = name.substring(prefix.length());
				i = -1;
			}
		}
		if (node == root) {
			MemoryTreeNode top = new MemoryTreeNode(name, root);
			root.children.add(top);
			top.setAllocation(allocation);
			return;
		}
		StringTokenizer parts = new StringTokenizer(name, MemoryAllocation.getSeparator());
		while (parts.hasMoreTokens()) {
			String part = parts.nextToken();
			MemoryTreeNode child = null;
			for (int i = 0; child == null && i != node.children.size(); i++)
				if (node.children.get(i).toString().equals(part))
					child = (MemoryTreeNode) node.children.get(i);
			if (child == null) {
				child = new MemoryTreeNode(part, node);
				node.children.add(child);
			}
			node = child;
		}
		node.setAllocation(allocation);
	}

	/**
	 * Removes the allocation's node with what lies below it, and the nodes above it that are
	 * left empty.
	 */
	public synchronized void removeAllocation(MemoryAllocation allocation)
	{
		MemoryTreeNode node = getNode(allocation);
		while (node != null && node != root) {
			MemoryTreeNode parent = node.getParent();
			parent.children.remove(node);
			node = parent.children.isEmpty() && parent.getAllocation() == null ? parent : null;
		}
	}

	public synchronized void updateAllocation(MemoryAllocation allocation, int progress)
	{
		MemoryTreeNode node = getNode(allocation);
		if (node != null)
			allocation.setSize(progress);
	}

	public void fireTreeStructureChanged()
	{
		TreeModelEvent event = new TreeModelEvent(this, new TreePath(root));
		for (int i = 0; i != listeners.size(); i++)
			((TreeModelListener) listeners.get(i)).treeStructureChanged(event);
	}

	// TreeTableModel

	public int getColumnCount()
	{
		return columnNames.length;
	}

	public String getColumnName(int column)
	{
		return columnNames[column];
	}

	public Class getColumnClass(int column)
	{
		return column == 0 ? TreeTableModel.class : String.class;
	}

	public Object getValueAt(Object node, int column)
	{
		if (column == 0)
			return node;
		return TextFormat.formatGrouped((((MemoryTreeNode) node).getTotalSize() + 1023) / 1024, ',');
	}

	public int getVisibleRowCount()
	{
		return 8;
	}

	public boolean isCellEditable(Object node, int column)
	{
		return false;
	}

	public void setValueAt(Object value, Object node, int column)
	{
	}

	// TreeModel

	public Object getRoot()
	{
		return root;
	}

	public synchronized Object getChild(Object parent, int index)
	{
		return ((MemoryTreeNode) parent).children.get(index);
	}

	public synchronized int getChildCount(Object parent)
	{
		return ((MemoryTreeNode) parent).children.size();
	}

	public boolean isLeaf(Object node)
	{
		return getChildCount(node) == 0;
	}

	public void valueForPathChanged(TreePath path, Object newValue)
	{
	}

	public synchronized int getIndexOfChild(Object parent, Object child)
	{
		return ((MemoryTreeNode) parent).children.indexOf(child);
	}

	public void addTreeModelListener(TreeModelListener listener)
	{
		listeners.add(listener);
	}

	public void removeTreeModelListener(TreeModelListener listener)
	{
		listeners.remove(listener);
	}
}
