/*
 * Shows a tree in the first column of a table, using a single JTree both to supply the rows and to
 * paint that column. The table model takes its row count, and the node behind each row, from the
 * tree's visible rows. Each expansion, collapse or model change therefore fires a full data change
 * so the table recounts its rows. A table selection is copied to the tree, and a press on a handle
 * in the first column opens or closes that node.
 */
package app.util;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.event.TreeSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.tree.TreePath;

/**
 * A table whose first column is a tree: each row is a visible row of the tree of a
 * TreeTableModel, and the other columns show that model's values for the row's node. Selecting a
 * row selects the node in the tree.
 */
public class JTreeTable extends JTable
{
	/**
	 * This one tree both defines the rows and paints the first column.
	 */
	private TreeRenderer tree;

	public JTreeTable(final TreeTableModel model)
	{
		tree = new TreeRenderer(model);
		final AbstractTableModel rows = new AbstractTableModel() {
			public int getRowCount() {
				return tree.getRowCount();
			}

			public int getColumnCount() {
				return model.getColumnCount();
			}

			public String getColumnName(int column) {
				return model.getColumnName(column);
			}

			public Class getColumnClass(int column) {
				return model.getColumnClass(column);
			}

			// A row beyond the tree's visible rows has no path and shows null.
			public Object getValueAt(int row, int column) {
				TreePath path = tree.getPathForRow(row);
				return path == null ? null : model.getValueAt(path.getLastPathComponent(), column);
			}
		};
		setModel(rows);
		// Columns whose class is TreeTableModel are painted by the tree.
		setDefaultRenderer(TreeTableModel.class, tree);
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		setShowGrid(false);
		// Tree and table rows must be equally tall, because paint offsets by the row index times
		// the tree's row height.
		tree.setRowHeight(getRowHeight());

		tree.addTreeExpansionListener(new TreeExpansionListener() {
			public void treeExpanded(TreeExpansionEvent event) {
				rows.fireTableDataChanged();
			}

			public void treeCollapsed(TreeExpansionEvent event) {
				rows.fireTableDataChanged();
			}
		});
		model.addTreeModelListener(new TreeModelListener() {
			public void treeNodesChanged(TreeModelEvent event) {
				rows.fireTableDataChanged();
			}

			public void treeNodesInserted(TreeModelEvent event) {
				rows.fireTableDataChanged();
			}

			public void treeNodesRemoved(TreeModelEvent event) {
				rows.fireTableDataChanged();
			}

			// Each expansion adds rows, and the loop reads the row count again on every pass, so
			// children revealed by one expansion are expanded in turn.
			public void treeStructureChanged(TreeModelEvent event) {
				// Keeps every node in view after a change of the tree.
				for (int row = 0; row < tree.getRowCount(); row++)
					tree.expandRow(row);
				rows.fireTableDataChanged();
			}
		});
		getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent event) {
				int row = getSelectedRow();
				// A cleared table selection also clears the tree's, so tree selection listeners
				// see the change.
				if (row == -1)
					tree.clearSelection();
				else
					tree.setSelectionRow(row);
			}
		});
		// A click on a node's handle opens or closes it.
		addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent event) {
				int row = rowAtPoint(event.getPoint());
				if (row != -1 && columnAtPoint(event.getPoint()) == 0) {
					TreePath path = tree.getPathForRow(row);
					// x is the press position within the first cell. A press left of where the
					// node's bounds start, the handle area, toggles the node. For example, if the
					// node starts 40 pixels in, a press 20 pixels into the cell toggles it.
					int x = event.getX() - getCellRect(row, 0, true).x;
					if (path != null && x < tree.getRowBounds(row).x) {
						if (tree.isExpanded(path))
							tree.collapsePath(path);
						else
							tree.expandPath(path);
					}
				}
			}
		});
	}

	public JTree getTree()
	{
		return tree;
	}

	public void addTreeSelectionListener(TreeSelectionListener listener)
	{
		tree.addTreeSelectionListener(listener);
	}

	/**
	 * The tree paints, in the first column, the one of its rows that the table asks for.
	 */
	private class TreeRenderer extends JTree implements TableCellRenderer
	{
		private int visibleRow;

		TreeRenderer(TreeTableModel model)
		{
			super(model);
		}

		public void setBounds(int x, int y, int width, int height)
		{
			// The tree always gets the table's full height with its top at zero, so it lays out
			// every row, and paint then shifts the row it needs into view.
			super.setBounds(x, 0, width, JTreeTable.this.getHeight());
		}

		public void paint(Graphics g)
		{
			// Shifting up by the row times the row height brings that row to the cell's top: for
			// row 3 with 16-pixel rows, painting starts 48 pixels up.
			g.translate(0, -visibleRow * getRowHeight());
			super.paint(g);
		}

		public Component getTableCellRendererComponent(javax.swing.JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column)
		{
			setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
			// The same component serves every cell, so this row holds only until the paint that
			// follows.
			visibleRow = row;
			return this;
		}
	}
}
