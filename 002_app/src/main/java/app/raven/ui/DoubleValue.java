/*
 * Mutable holder for one double, with a copying constructor.
 */
package app.raven.ui;

public class DoubleValue
{
	public double value;

	public DoubleValue()
	{
	}

	public DoubleValue(DoubleValue other)
	{
		value = other.value;
	}

}
