/*
 * Mutable settings record: lower and upper bounds, interval, auto-scale and logarithmic flags and
 * a unit, with a field-by-field copy constructor.
 */
package app.raven.ui;

public class ViewSettings
{
	public double lower, upper, interval;
	public boolean autoScale, logarithmic;
	public String unit;

	public ViewSettings()
	{
	}

	public ViewSettings(ViewSettings other)
	{
		lower = other.lower;
		upper = other.upper;
		interval = other.interval;
		autoScale = other.autoScale;
		unit = other.unit;
		logarithmic = other.logarithmic;
	}

}
