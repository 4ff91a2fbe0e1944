package clo.brp.ui;

import java.awt.GridBagConstraints;
import java.awt.Insets;

/**
<p> Helper factory for GridBagLayout constraints. </p>
 */
public class GridConstraintsFactory {
	/**
	 * Horizontal cell margin.
	 */
	private int sideInset = 12;

	/**
	 * Vertical cell margin.
	 */
	private int verticalInset = 12;

	/**
	 * working variable to compute insets
	 */
	private Insets insets = new Insets(0, 0, 0, 0);

	/**
	 * Default constructor.
	 */
	public GridConstraintsFactory() {
	}

	/**
	 * One instance is reused and returned by every call. Pass it to add() before the next call
	 * changes it; GridBagLayout copies constraints when they are set.
	 */
	private GridBagConstraints constraints = new GridBagConstraints();

	/**
	 * Return a GridBagConstraints configured for a single grid cell.
	 */
	public GridBagConstraints getCellConstraints(int x, int y) {
          return getSpanConstraints(x, y, 1, 1);
	}//end getCellConstraints
	public GridBagConstraints getSpanConstraints(int x, int y, int w, int h) {
		// x selects the row and y the column.
		constraints.gridx = y;
		constraints.gridy = x;
		constraints.gridwidth = w;
		constraints.gridheight = h;

		// Column 0 takes no extra vertical space; every other column takes weight 1. No column
		// takes horizontal weight.
		if (y == 0) {
			constraints.weightx = 0.0d;
			constraints.weighty = 0.0d;
		} else {
			constraints.weightx = 0.0d;
			constraints.weighty = 1.0d;
		}

		constraints.anchor = GridBagConstraints.WEST;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		insets.top = verticalInset;
		insets.left = sideInset;
		insets.bottom = verticalInset;
		insets.right = sideInset;

		// Only the first row gets a top margin and only the first column a left margin, so margins
		// between neighbouring cells are not doubled.
		if (x == 0) {
			insets.top = verticalInset;
		} else {
			insets.top = 0;
		}

		if (y == 0) {
			insets.left = sideInset;
		} else {
			insets.left = 0;
		}

		constraints.insets = insets;

		constraints.ipadx = 0;
		constraints.ipady = 0;

		return constraints;
	}//end getSpanConstraints
}//end class
