/*
 * Exposes a signal view's spectrogram parameters as a linkable property. Its option has index 1,
 * so the linkage manager groups it with same-frame items of equal value.
 */
package app.raven.ui;

import app.config.Configuration;
import app.signal.SpectrogramParameters;

public class SpectrogramParametersControl
	extends AbstractSignalProperty
{
	private static final PositionDescriptor spectrogramOption =
		new NamedOption("Spectrogram Parameters", true, 1);

	public SpectrogramParametersControl(BaseView owner)
	{
		super(spectrogramOption, owner);
	}

	public Object getValue()
	{
		return ((SignalView)owner).getSpectrogramParameters();
	}

	public Object getDefaultValue()
	{
		// Returns a copy, so later changes to the view's parameters do not alter it.
		SpectrogramParameters parameters = (SpectrogramParameters)getValue();

		return new SpectrogramParameters(parameters);
	}

	public void setValue(Object value)
	{
		Configuration configuration = (Configuration)value;

		((SignalView)owner).applyConfiguration(configuration, false);
	}
}
