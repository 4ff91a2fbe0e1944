/*
 * Exposes a signal view's line count as a linkable property, boxed as an Integer; setValue expects
 * an Integer and unboxes it.
 */
package app.raven.ui;

public class LineCountControl
	extends AbstractSignalProperty
{
	private static PositionDescriptor lineCountOption = new NamedOption("Number of Lines", true);
	private SignalView view;

	public LineCountControl(SignalView view)
	{
		super(lineCountOption, view);
		this.view = view;
	}

	public Object getValue()
	{
		return new Integer(view.getLineCount());
	}

	public Object getDefaultValue()
	{
		return getValue();
	}

	public void setValue(Object value)
	{
		view.setLineCount(((Integer)value).intValue());
	}
}
