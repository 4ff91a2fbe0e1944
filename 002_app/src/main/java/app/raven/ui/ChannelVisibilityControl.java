/*
 * Exposes which channels of a signal view are visible as one linkable property, a boolean array
 * indexed by channel.
 */
package app.raven.ui;

public class ChannelVisibilityControl
	extends AbstractSignalProperty
{
	private static PositionDescriptor channelOption = new NamedOption("Channel Visibilities", true);
	private SignalView view;

	public ChannelVisibilityControl(SignalView view)
	{
		super(channelOption, view);
		this.view = view;
	}

	public Object getValue()
	{
		int channelCount = view.getChannelCount();
		boolean[] visibilities = new boolean[channelCount];

		for (int i = 0; i != channelCount; i++)
			visibilities[i] = view.isChannelVisible(i);
		return visibilities;
	}

	public Object getDefaultValue()
	{
		return getValue();
	}

	public void setValue(Object value)
	{
		boolean[] visibilities = (boolean[])value;

		// Element i sets channel i, and channels past the array's end are left as they are.
		for (int i = 0; i != visibilities.length; i++)
			view.setChannelVisible(i, visibilities[i]);
	}
}
