package app.signal;

/**
 * A signal axis with a linear relationship between
 * indexed values and some other units such as time or frequency.
 */
public class LinearScale extends SignalAxis
{
	/**
	 * Axis value = index * scale + offset, so transform() and inverse() depend only on these two
	 * fields.
	 */
	protected double scale;
	protected double offset;

	/**
	 * Creates a linear scale with an empty name.  The offset is zero
	 * and the scale is one.
	 */
	public LinearScale()
	{
		// Delegates so both constructors start from scale 1 and offset 0.
		this("");
	}
	
	/**
	 * Creates a linear scale with the given name.  The offset is zero
	 * and the scale is one.
	 */
	public LinearScale(String name)
	{
		super(0, name);
		scale = 1.0;
		offset = 0.0;
	}
	
	/**
	 * Creates a new instance that is a copy of <code>source</code>.
	 */
	public LinearScale(LinearScale source)
	{
		super(source);
		scale = source.getScale();
		offset = source.getOffset();
	}
	
	/**
	 * Set the number of samples represented by this axis.
	 * This number will be used to set the upper bound for this axis.
	 * If the sample count is -1, the upper and lower bounds are
	 * indeterminate. Zero is not a valid number of samples.
	 */
	public void setSampleCount(long count)
	{
		// Both -1 and 0 leave the bounds NaN. Otherwise the bounds are indices 0 to count - 1, so
		// a count of 44100 gives an upper bound of 44099.
		if (count == -1 || count == 0) {
			setLowerBound(Double.NaN);
			setUpperBound(Double.NaN);
		} else {
			setLowerBound(0);
			setUpperBound(count - 1);
		}
	}

	/**
	 * Returns the value that multiplies each sample value before its offset
	 * is added.
	 */	
	public double getScale()
	{
		return scale;
	}

	/**
	 * Set the value that multiplies each sample value before its offset
	 * is added.
	 */	
	public void setScale(double scale)
	{
		this.scale = scale;
	}
	
	/**
	 * Returns the value added to each sample value after it has been
	 * multiplied by the scale factor.
	 */
	public double getOffset()
	{
		return offset;
	}

	/**
	 * Set the value added to each sample value after it has been
	 * multiplied by the scale factor.
	 */
	public void setOffset(double offset)
	{
		this.offset = offset;
	}
	
	/**
	 * Returns <code>value * getScale() + getOffset()</code>.
	 */
	public double transform(double value)
	{
		// With scale 1/44100 and offset 0, index 44100 maps to 1.0.
		return value * scale + offset;
	}
	
	/**
	 * The inverse of <code>transform()</code>.
	 * @see LinearScale#transform
	 */
	public double inverse(double value)
	{
		// A zero scale makes this divide by zero, which gives an infinite or NaN result instead of
		// an exception.
		return (value - offset) / scale;
	}
	
	/**
	 * Creates a new instance that is a copy of this one.
	 */
	public Object clone()
	{
		// Carries over the name, units, bounds, scale and offset through setters.
		LinearScale copy = new LinearScale(name);
		copy.setUnits(getUnits());
		copy.setLowerBound(getLowerBound());
		copy.setUpperBound(getUpperBound());
		copy.setScale(getScale());
		copy.setOffset(getOffset());
		return copy;
	}
}
