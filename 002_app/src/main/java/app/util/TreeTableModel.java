package app.util;

import javax.swing.tree.TreeModel;

/** An interface defining all the methods needed for all information stored in a table 
 * format where at least one column is a tree structure.
 */
public interface TreeTableModel extends TreeModel
{
    public int getColumnCount();
    public String getColumnName(int column);
    public Class getColumnClass(int column);
    public Object getValueAt(Object node, int column);
    public int getVisibleRowCount();
    public boolean isCellEditable(Object node, int column);
    public void setValueAt(Object value, Object node, int column);
}
