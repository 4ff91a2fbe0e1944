package app.raven.ui;

import app.config.preset.AbstractPreset;

import java.io.File;

/**
 * Preset that pairs a name with a file and a saved main frame state. The values are stored as
 * given, with no null checks.
 */
class FilePreset extends AbstractPreset {
	
	private String presetName;
	private File file;
	private MainFrame.State state;
	
	/**
	 *	Create a file preset.
	 *
	 *	@param presetName	The name of this preset.
	 *	@param file			The file associated with this preset.
	 *	@param state		The window state.
	 */
	public FilePreset(String presetName, File file, MainFrame.State state) {
		this.presetName = presetName;
		this.file = file;
		this.state = state;
	}
	
	/**
	 *	Get the name of this preset.
	 *
	 *	@return	The preset name.
	 */
	public String getName() {
		return presetName;
	}
	
	/** Get the main frame "state". */
	public MainFrame.State getState() {
		return state;
	}
}
