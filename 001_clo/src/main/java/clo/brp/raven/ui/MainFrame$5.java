/*
 * Preset whose name, file and state are set once in the constructor; getName and getState return
 * the stored values.
 */
package clo.brp.raven.ui;

import clo.brp.config.preset.Preset2;

import java.io.File;

class MainFrame$5 extends Preset2
{
	private String name;
	private File file;
	private MainFrame$State state;

	public MainFrame$5(String name, File file,
			MainFrame$State state)
	{
		this.name = name;
		this.file = file;
		this.state = state;
	}

	public String getName()
	{
		return this.name;
	}

	public MainFrame$State getState()
	{
		return this.state;
	}
}
