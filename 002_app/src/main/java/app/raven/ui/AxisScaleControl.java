/*
 * Exposes the scale of one axis as a linkable signal property named after the axis title plus "
 * Scale". Reads and writes go straight to the axis, and each axis layout change is announced
 * through the inherited change support.
 */
package app.raven.ui;

import app.view.raven.event.ViewAxisAdapter;
import app.view.raven.event.ViewAxisEvent;

public class AxisScaleControl
	extends AbstractSignalProperty
{
	protected AxisView axis;

	public AxisScaleControl(AxisView axis)
	{
		// The super call must come first and needs the option built from the title, so the scale
		// check can only follow it.
		super(createScaleOption(axis.getTitle()), axis.getSignalView());

		if (!axis.hasScale())
			throw new IllegalArgumentException("The specified axis has no scale.");
		this.axis = axis;
		this.axis.addViewAxisListener(new ViewAxisAdapter() {
			private final AxisScaleControl control = AxisScaleControl.this;

			public void onAxisLayoutChanged(ViewAxisEvent event)
			{
				control.changeSupport.fireStateChanged();
			}
		});
	}

	private static PositionDescriptor createScaleOption(String name)
	{
		name += " Scale";
		return new NamedOption(name, true);
	}

	public Object getValue()
	{
		return axis.getScale();
	}

	public Object getDefaultValue()
	{
		return getValue();
	}

	public void setValue(Object value)
	{
		axis.setScale(((Double)value).doubleValue());
	}
}
