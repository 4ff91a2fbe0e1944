package app.util;

import app.raven.Application;

import javax.swing.filechooser.FileFilter;

public class SoundFileFilters
{
	/** Creates and returns a FileFilter for sound files.
	 * The mp4 and aac extensions are included only if QuickTime is available, mp3 also with the
	 * MP3 reader, and flac with the FLAC reader.
	 * 
	 * @return a FileFilter for sound files
	 */
	private static FileFilter createSoundFilter()
	{
		// Checked once, when the static filters array is built; the first filter combines all the
		// other extensions.
		ExtensionFileFilter soundFilter;
		if (Application.isQuickTimeAvailable())
			soundFilter = new ExtensionFileFilter(new String[] {"aif", "aiff", "wav", "cnry", "bin", "mp3", "mp4", "aac"}, "Sound Files");
		else
			soundFilter = new ExtensionFileFilter(new String[] {"aif", "aiff", "wav", "cnry", "bin"}, "Sound Files");
		// The MP3 and FLAC readers of Java Sound add their extensions.
		if (Application.hasAnyAudioSupport())
			soundFilter.addExtension("mp3");
		if (Application.isFlacAvailable())
			soundFilter.addExtension("flac");
		return soundFilter;
	}
	
	/** The list of available FileFilter objects; a null one (no MP3 or FLAC reader) is passed over */
	private static FileFilter[] filters =
	{
		createSoundFilter(),
		new ExtensionFileFilter(new String[] {"aif", "aiff"}, "AIFF Files"),
		new ExtensionFileFilter(new String[] {"wav"}, "WAVE Files"),
		new ExtensionFileFilter(new String[] {"cnry", "bin"}, "Canary Files"),
		Application.hasAnyAudioSupport() ? new ExtensionFileFilter(new String[] {"mp3"}, "MPEG3 Files") : null,
		Application.isFlacAvailable() ? new ExtensionFileFilter(new String[] {"flac"}, "Flac Files") : null
	};
	
	/** Returns the array of available FileFilter objects */
	public static FileFilter[] getFilters() { return filters; }
}
