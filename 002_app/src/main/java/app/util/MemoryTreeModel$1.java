/*
 * Renders JTable cells with the default look, then right-aligns the column whose name equals the
 * second entry of MemoryTreeModel.columnNames and gives every other column leading alignment.
 */
package app.util;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

class MemoryTreeModel$1 extends DefaultTableCellRenderer {
    private final MemoryTreeModel model;

    private MemoryTreeModel$1(MemoryTreeModel model) {
        this.model = model;
    }

    public Component getTableCellRendererComponent(JTable table,
                                                   Object value,
                                                   boolean isSelected,
                                                   boolean hasFocus,
                                                   int row,
                                                   int column) {
        // Alignment is set again on every call because one renderer component is reused for all
        // cells and would otherwise keep the alignment of the last cell it drew.
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        String columnName = table.getModel().getColumnName(column);
        if (columnName.equals(MemoryTreeModel.columnNames[1])) {
            setHorizontalAlignment(RIGHT);
        } else {
            setHorizontalAlignment(LEADING);
        }
        return this;
    }

    // Package access to the private constructor
    MemoryTreeModel$1(MemoryTreeModel model, MemoryTreeModel$2 marker) {
        // Package code reaches the private constructor only through this overload, whose
        // MemoryTreeModel$2 argument serves purely to pick it.
        this(model);
    }

}
