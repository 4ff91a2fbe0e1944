package clo.brp.ui;

import javax.swing.JScrollBar;

// DoubleScrollBar
public class DoubleScrollBar extends JScrollBar {

	// rangeModel
    // Returns the range model of the scrollbar.
    public DoubleBoundedRangeModel rangeModel()
    {
        // The cast holds only while the model is the DoubleBoundedRangeModel installed by the
        // constructor; installing any other model type through setModel makes this throw
        // ClassCastException.
        return (DoubleBoundedRangeModel)this.model;
    }

	// DoubleScrollBar
    // Constructs a new scrollbar with the specified range properties.
    public DoubleScrollBar(int orientation, double value, double extent, double min, double max, int minInt, int maxInt)
    {
        // Call parent constructor.
        super(orientation, minInt, 0, minInt, maxInt);

		// Create a new DoubleBoundedRangeModel with the specified properties.
        DoubleBoundedRangeModel range = new DoubleBoundedRangeModel(value, extent, min, max);
        // The model carries two ranges: the double range passed to its constructor and this int
        // range, which the increment setters use for scaling.
        range.setMaximum(maxInt);
        range.setMinimum(minInt);

		// Assign range model to scrollbar model.
        this.setModel(range);
    }

	// DoubleScrollBar
    // Constructs a new double scroll bar with the specified orientation and default values.
    public DoubleScrollBar(int orientation)
    {
        // Maps the double range 0.0 to 1.0 onto the int range 0 to Integer.MAX_VALUE.
        this(orientation, 0.0, 0.0, 0.0, 1.0, 0, Integer.MAX_VALUE);
    }

	// DoubleScrollBar
    // Constructs a new vertical double scroll bar.
    public DoubleScrollBar()
    {
        this(JScrollBar.VERTICAL);
    }

	// doubleValue
    // Returns the double value of the range model.
    public double doubleValue()
    {
        return rangeModel().getDoubleValue();
    }

	// doubleExtent
    // Returns the double extent of the range model.
    public double doubleExtent()
    {
        return rangeModel().getDoubleExtent();
    }

	// setDoubleRange
    // Sets properties for the range.
    public void setDoubleRange(double value, double extent, double minimum, double maximum)
    {
        rangeModel().setDoubleRangeProperties(value, extent, minimum, maximum, this.getValueIsAdjusting());
    }

	// setDoubleUnitIncrement
    // Sets the unit increment.
    public void setDoubleUnitIncrement(double unitIncrement)
    {
        DoubleBoundedRangeModel range = rangeModel();
        double intervalSize = (double)(range.getMaximum() - range.getMinimum());
        double doubleIntervalSize = range.getDoubleMaximum() - range.getDoubleMinimum();
        // Converts a double step to int ticks, e.g. int range 0..1000, double range 0.0..2.0, step
        // 0.1 gives round(0.1 * 1000 / 2.0) = 50. A result of 0 is raised to 1 so the arrows
        // always move.
        int valueIncrement = (int)Math.round((unitIncrement * intervalSize) / doubleIntervalSize);
        if (valueIncrement == 0)
            valueIncrement = 1;
        this.setUnitIncrement(valueIncrement);
    }

	// setDoubleBlockIncrement
    // Sets the block increment.
    public void setDoubleBlockIncrement(double blockIncrement)
    {
        DoubleBoundedRangeModel range = rangeModel();
        double intervalSize = (double)(range.getMaximum() - range.getMinimum());
        double doubleIntervalSize = range.getDoubleMaximum() - range.getDoubleMinimum();
        // Same scaling as the unit increment, e.g. step 0.5 over 0..1000 and 0.0..2.0 gives 250; a
        // result of 0 is raised to 1.
        int valueIncrement = (int)Math.round((blockIncrement * intervalSize) / doubleIntervalSize);
        if (valueIncrement == 0)
            valueIncrement = 1;
        this.setBlockIncrement(valueIncrement);
    }

}
