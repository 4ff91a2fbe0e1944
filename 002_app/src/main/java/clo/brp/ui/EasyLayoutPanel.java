package clo.brp.ui;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

// EasyLayoutPanel
public class EasyLayoutPanel extends JPanel {

    // *** Protected: Members

    // tabs
    // Main tabbed pane.
    protected JTabbedPane tabs = null;

    // container
    // Container to place sections into.
    protected JPanel container = null;

    // firstGroup
    // Whether this is the first group of components on the container.
    protected boolean firstGroup = true;

    // current
    // Panel currently being populated.
    protected JPanel current = null;

    // labelPending
    // Whether a label has been declared, but no components have been declared yet.
    // This is used because the separate label and component declarations allow
    // calling labels, followed by calling any number of components.  When
    // a new row is to be started, this pending label should be "pushed out" so
    // table layout can occur properly.
    protected boolean labelPending = false;

    // pendingLabel
    // Label most recently declared, that hasn't had components added to it yet.
    protected LabelGroup pendingLabel = null;

    // groupIndex
    // Row currently being populated with declarations.
    protected int groupIndex = 0;

    // itemCount
    // Number of items in the current row being populated.
    protected int itemCount = 0;

    // constraints
    // Constraints being used to layout components.
    protected GridBagConstraints constraints = null;

    // rows
    // In-memory table storage during table layout.  Each row is represented by a row object, which
    // is just an array of component entries or label groups of arbitrary length.  During layout,
    // column start positions are evaluated so every same-index item of each row begins at the
    // same grid column.
    protected ArrayList rows = null;

    // *** EasyLayoutPanel

    // Constructs a new EasyLayoutPanel with all new container components.
    public EasyLayoutPanel()
    {
        super();

        // Always do vertical layout in box layout.
        this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

        // Make main panel default container.
        container = this;
    }

    // addTitledSection
    // Begins a new titled section within the current container panel.
    public void addTitledSection(String title)
    {
        // Flush previous section, if one exists.
        endLabel();
        // layoutGrid works only on current and rows, so the old section must be laid out before
        // both are replaced, or its declared components are never added.
        if (current != null) {
            layoutGrid();
        }

        // Clear rows.
        rows = new ArrayList();
        // Row 0 is created immediately because addLabel and addGrowingComponent index rows by
        // groupIndex without checking.
        groupIndex = 0;

        // Created blank array list for first row.
        rows.add(new ArrayList());

        // Add new sub-panel to container.
        current = new EtchedTitledPanel(title);
        container.add(current);
        // current is already set, so endRow does not call back into addSection. If itemCount is
        // still nonzero from the previous section, endRow opens a second row and row 0 stays
        // empty; an empty row places nothing.
        endRow();
    }

    // addSection
    public void addSection()
    {
        // Flush previous section, if one exists.
        endLabel();
        if (current != null) {
            layoutGrid();
        }

        // Clear rows.
        rows = new ArrayList();
        groupIndex = 0;

        // Create blank array list for first row.
        rows.add(new ArrayList());

        // Add new sub-panel to container.
        current = new JPanel();
        container.add(current);
        endRow();
    }

    // endRow
    // Closes the current row; begins a new one.
    public void endRow() {
        // A section is created on first use so that rows exists.
        if (current == null) {
            addSection();
        }
        endLabel();
        // A row with no items is not closed, so repeated endRow calls never stack blank rows.
        if (itemCount != 0) {
            groupIndex++;
            rows.add(new ArrayList());
        }
        itemCount = 0;
    }

    // addLabel
    // Declares following labels, and returns a JLabel component to
    // perform any additional actions, if needed.
    public JLabel addLabel(String text)
    {
        if (current == null) {
            addSection();
        }

        // Any earlier pending label is closed first; each label starts its own group.
        endLabel();
        labelPending = true;
        pendingLabel = new LabelGroup(text);
        ((ArrayList)rows.get(groupIndex)).add(pendingLabel);
        // A label counts here and again in endLabel. itemCount is only compared with zero, so the
        // double count has no effect.
        itemCount++;
        return pendingLabel.getLabel();
    }

    // endLabel
    // Closes a pending label.
    // This is done internally when needed.
    public void endLabel()
    {
        if (labelPending) {
            itemCount++;
        }
        labelPending = false;
        pendingLabel = null;
    }

    // addComponent
    // Adds a component, non-growing mode, to the declarations.
    public void addComponent(JComponent comp)
    {
        addGrowingComponent(comp, false);
    }

    // addGrowingComponent
    // Adds a component, growing or non-growing mode, to the declarations.
    public void addGrowingComponent(JComponent comp, boolean growing)
    {
        if (current == null) {
            addSection();
        }
        ComponentEntry entry = new ComponentEntry(comp, growing);
        // While a label is pending, components join its group instead of the row. Call endLabel or
        // endRow to add components to the row directly.
        if (labelPending) {
            // Add a component to the pending label.
            pendingLabel.entries.add(entry);
        } else {
            // Add component to the row itself.
            ((ArrayList)rows.get(groupIndex)).add(entry);
            itemCount++;
        }
    }

    // relayout
    // Lays out the current section, if one exists.
    public void relayout() {
        // layoutGrid adds the declared components again with new constraints, replacing each
        // label group's earlier inner panel.
        if (current != null) {
            layoutGrid();
        }
    }

    // *** Protected: Methods

    // layoutGrid
    // Recalculates table, and adds the declared components to the current panel.
    protected void layoutGrid()
    {
        // Setup layout.
        initLayout();

        // ---- Determine column boundaries, and whether row should fill.

        int maxCols = 0;       // max columns as of now
        // widths[j] is the grid column where item j of every row starts. A label group spans 1 +
        // its entry count; a plain component spans 1.
        int remWidth = 0;
        int totalWidth = 0;

        // Iterate rows.
        int i, j, k;
        int rowCount = rows.size();
        boolean fillRow = false;
        for (i = 0; i < rowCount; ++i) {
            ArrayList row = (ArrayList)rows.get(i);

            // Grow columns if needed.
            int colCount = row.size();
            if (colCount > maxCols) {
                maxCols = colCount;
            }

            // Iterate each component in row.
            for (j = 0; j < colCount; ++j) {
                // fillRow applies to the whole section: one growing entry in any row makes every
                // row fill horizontally.
                if (row.get(j) instanceof LabelGroup) {
                    fillRow = fillRow || ((LabelGroup)row.get(j)).hasGrowingEntry();
                } else {
                    ComponentEntry entry = (ComponentEntry)row.get(j);
                    fillRow = fillRow || entry.growing;
                }
            }
        }

        // Initialize table.
        int[] widths = new int[maxCols];
        for (j = 0; j < maxCols; ++j) {
            widths[j] = 0;
        }

        // Iterate rows, calculating table. Column starts only grow, so repeating the pass once per
        // column carries every raised start on to the columns after it.
        for (int pass = 0; pass < maxCols; ++pass) {
        for (i = 0; i < rowCount; ++i) {
            ArrayList row = (ArrayList)rows.get(i);

            // Iterate each component in row.
            int w = 0;
            // Worked example: rows [label with 2 entries, comp] and [comp, comp, comp] give
            // maxCols 3 and widths {0, 3, 4}. The full row sets remWidth to 1, so totalWidth is 4
            // + 1 = 5.
            for (k = 1; k < row.size(); ++k) {
                // Calculate width of current column.
                int colWidth = 0;
                if (row.get(k-1) instanceof LabelGroup) {
                    colWidth = ((LabelGroup)row.get(k-1)).entries.size();
                    colWidth++;
                } else {
                    colWidth = 1;
                }

                // Adjust column widths as needed.
                if (colWidth + widths[k-1] > widths[k]) {
                    widths[k] = colWidth + widths[k-1];
                }

                // Accumulate total width of row.
                w += colWidth;
            }

            // Calculate width of last column.
            int colWidth = 0;
            if (row.size() > 0){
                if (row.get(row.size()-1) instanceof LabelGroup) {
                    colWidth = ((LabelGroup)row.get(row.size()-1)).entries.size();
                    colWidth++;
                } else {
                    colWidth = 1;
                }

                // Check against last peer column.
                if (row.size() < maxCols && colWidth + widths[row.size()-1] > widths[row.size()]) {
                    // A row shorter than maxCols pushes the start of the next column past its own
                    // last item.
                    widths[row.size()] = colWidth + widths[row.size()-1];
                }

                // Check against total remainder.
                if (row.size() == maxCols && colWidth > remWidth) {
                    // Only rows with maxCols items affect remWidth, the span after the last column
                    // start.
                    remWidth = colWidth;
                }

                // Accumulate total width of row.
                w += colWidth;
            }
        }
        }
        // With no items, maxCols is 0 and totalWidth stays 0; the placement loop then adds
        // nothing.
        if (maxCols > 0) {
            totalWidth = widths[maxCols-1] + remWidth;
        }

        // If fillRow, grab possible row width.
        if (fillRow) {
            constraints.fill = GridBagConstraints.HORIZONTAL;
        } else {
            constraints.fill = GridBagConstraints.NONE;
        }

        // Walk through components in row.
        int x, y;
        // constraints is one shared object, and each item sets only some of its fields. The
        // gridwidth, weighty and fill left by an earlier item carry into the next item unless that
        // item resets them.
        for (i = 0; i < rowCount; ++i) {
            ArrayList row = (ArrayList)rows.get(i);
            y = i;
            constraints.gridy = y;
            for (j = 0; j < row.size(); ++j) {
                // Items with the same index in every row start at the same grid column.
                x = widths[j];
                constraints.gridx = x;
                if (row.get(j) instanceof LabelGroup) {
                    // Set label with growing spec.
                    LabelGroup group = (LabelGroup)row.get(j);

                    // Allocate label in single cell with given text.
                    if (fillRow) {
                        constraints.weightx = 1.0;
                    } else {
                        constraints.weightx = 0.0;
                    }
                    constraints.gridwidth = 1;
                    current.add(group.getLabel(), constraints);
                    constraints.gridx++;

                    // Special setup for second column, in label mode.
                    int w = 0;
                    // The group's span runs to the next column start, or to totalWidth for the
                    // last item in its row.
                    if (j < row.size()-1) {
                        w = widths[j+1] - widths[j];
                    } else {
                        w = totalWidth - widths[j];
                    }

                    // Cells left over after the label and one cell per entry.
                    int spareWidth = w - (group.entries.size() + 1);

                    // Count growing entries.
                    int growCount = 0;
                    // spareWidth is the number of cells left after the label and one cell per
                    // entry, e.g. w 5 with 2 entries leaves 2.
                    for (k = 0; k < group.entries.size(); ++k){
                        ComponentEntry entry = (ComponentEntry)group.entries.get(k);
                        if (entry.growing) {
                            growCount++;
                        }
                    }

                    // Evaluate width.
                    int growWidth = 0;
                    // growWidth stays 0 when there are no growing entries; otherwise each growing
                    // entry takes one cell plus its share of the spare cells.
                    if (growCount != 0) {
                        growWidth = 1 + spareWidth / growCount;
                    }

                    // Perform layout with specified widths.
                    int gridWidth = 1;
                    // Without growing entries, the inner panel takes one cell and a FlowLayout
                    // packs its entries to the left.
                    if (growCount > 0) {
                        gridWidth = w - 1;
                    }
                    constraints.gridwidth = gridWidth;
                    if (fillRow) {
                        constraints.weightx = 1.0;
                    } else {
                        constraints.weightx = 0.0;
                    }
                    // weighty 1.0 stays on the shared constraints for every later component in
                    // this section.
                    constraints.weighty = 1.0;
                    JPanel innerPanel = new JPanel();
                    if (group.innerPanel != null) {
                        current.remove(group.innerPanel);
                    }
                    group.innerPanel = innerPanel;
                    innerPanel.setLayout(new GridBagLayout());

                    // Setup inner constraints.
                    GridBagConstraints innerConstraints = new GridBagConstraints();
                    // 17 is GridBagConstraints.WEST.
                    innerConstraints.anchor = 17; // WEST
                    innerConstraints.gridwidth = 1;
                    innerConstraints.gridheight = 1;
                    innerConstraints.weightx = 0.0;
                    innerConstraints.weighty = 0.0;
                    innerConstraints.insets = new Insets(0, 2, 0, 2);
                    innerConstraints.fill = GridBagConstraints.HORIZONTAL;
                    innerConstraints.gridx = 0;
                    innerConstraints.gridy = 0;

                    // Add contained components into panel.
                    if (growCount > 0) {
                        innerPanel.setLayout(new GridBagLayout());
                    } else {
                        FlowLayout flow = new FlowLayout(FlowLayout.LEFT);
                        flow.setHgap(4);
                        flow.setVgap(0);
                        innerPanel.setLayout(flow);
                    }
                    for (k = 0; k < group.entries.size(); ++k) {
                        ComponentEntry entry = (ComponentEntry)group.entries.get(k);
                        if (entry.growing) {
                            // A growing entry spans growWidth inner cells.
                            innerConstraints.gridwidth = growWidth;
                            innerConstraints.fill = GridBagConstraints.HORIZONTAL;
                            innerConstraints.weightx = 1.0;
                            innerPanel.add(entry.component, innerConstraints);
                            innerConstraints.gridx += growWidth;
                        } else {
                            innerConstraints.gridwidth = 1;
                            innerConstraints.fill = GridBagConstraints.HORIZONTAL;
                            innerConstraints.weightx = 0.0;
                            innerPanel.add(entry.component, innerConstraints);
                            innerConstraints.gridx++;
                        }
                    }

                    // Add inner container to main window.
                    current.add(innerPanel, constraints);
                } else {
                    // Set normal component.
                    ComponentEntry entry = (ComponentEntry)row.get(j);
                    int w = 0;
                    if (j < row.size()-1) {
                        w = widths[j+1] - widths[j];
                    } else {
                        w = totalWidth - widths[j];
                    }
                    // A growing plain component spans every cell up to the next column start, or
                    // to totalWidth.
                    if (entry.growing) {
                        constraints.gridwidth = w;
                        constraints.fill = GridBagConstraints.HORIZONTAL;
                        constraints.weightx = 1.0;
                        current.add(entry.component, constraints);
                        constraints.gridx += w;
                    } else {
                        constraints.gridwidth = 1;
                        constraints.weightx = 0.0;
                        if (fillRow) {
                            constraints.fill = GridBagConstraints.HORIZONTAL;
                        } else {
                            constraints.fill = GridBagConstraints.NONE;
                        }
                        current.add(entry.component, constraints);
                        constraints.gridx++;
                    }
                }
            }
        }
    }

    // initLayout
    // Initializes the layout on the current panel.
    protected void initLayout() {

        // Declare grid bag layout.
        current.setLayout(new GridBagLayout());

        // Prep layout constraints.  Make all default constraints fixed
        // neutral defaults.
        constraints = new GridBagConstraints();
        // Each call replaces the layout and constraints; components already in current are kept.
        constraints.anchor = GridBagConstraints.WEST;
        constraints.gridwidth = 1;
        constraints.gridheight = 1;
        constraints.insets = new Insets(5, 5, 5, 5);
        constraints.fill = GridBagConstraints.HORIZONTAL;
    }

    // *** Private subclasses

    // ComponentEntry
    // A declared component together with its growing flag.
    private class ComponentEntry
    {
        // *** Public: Members

        // component
        // Component to be placed into row space.
        public JComponent component;

        // growing
        // Whether added component should grow to fill available width, if possible.
        public boolean growing;

        // *** ComponentEntry
        // Constructs a new component entry with the specified component and growing flag.
        ComponentEntry(JComponent c, boolean grow) {
            component = c;
            growing = grow;
        }
    }

    // LabelGroup
    // Class for grouping a label with its components.
    private class LabelGroup
    {
        // *** Public: Members

        // text
        // Text associated with label is stored here.
        public String text;

        // label
        // Label reference to text is stored here.
        private JLabel label;

        // entries
        // Component entries that are grouped to label.  They are laid out
        // together in a panel next to the label.
        public ArrayList entries;

        // innerPanel
        // Panel holding the entries from the most recent layout, if any.
        public JPanel innerPanel = null;

        // *** LabelGroup

        // Constructs a new label group for the specified text.
        LabelGroup (String txt) {
            entries = new ArrayList();
            text = txt;
            // The label shows the text with ":" appended; the text field keeps the raw string.
            label = new JLabel(text + ":");
        }

        // *** Public: Methods

        // getLabel
        // Returns label for group.
        public JLabel getLabel () {
            return label;
        }

        // hasGrowingEntry
        // Returns true if this group has an entry within it marked as growing.
        public boolean hasGrowingEntry() {
             for (int i = 0; i < entries.size(); ++i) {
                 if (((ComponentEntry)entries.get(i)).growing) {
                     return true;
                 }
             }
             return false;
        }
    }
}
