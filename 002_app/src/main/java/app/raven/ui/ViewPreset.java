/*
 * Preset carrying a name and a color scheme. Its icon is the scheme's icon for the first color
 * name, or null when the scheme has no names.
 */
package app.raven.ui;

import app.config.preset.AbstractPreset;
import clo.brp.ui.ColorScheme;

import javax.swing.Icon;

public class ViewPreset
	extends AbstractPreset
{
	private String name;
	private ColorScheme colorScheme;

	public String getName()
	{
		return name;
	}

	public Icon getIcon()
	{
		String[] names = colorScheme.getNames();
		Icon icon = null;

		if (names.length > 0)
			icon = colorScheme.getIcon(names[0]);
		return icon;
	}

	public ColorScheme getColorScheme()
	{
		return colorScheme;
	}
}
