/*
 * Builds the file chooser filters for sound files once, when the class is first loaded: a combined
 * filter first, then one filter per format. Formats that need optional decoders are added only
 * when Application reports support for them, so the array reflects what was available at load
 * time.
 */
package audio.util;

import app.raven.Application;

import javax.swing.filechooser.FileFilter;

public class FileFilters {

	private static FileFilter createSoundFilter() {
		AudioFileFilter soundFilter = new AudioFileFilter(new String[]{"aif",
				"aiff", "wav", "cnry", "bin"}, "Sound Files");
		if (Application.hasAnyAudioSupport()) {
			soundFilter.addExtension(new String("mp3"));
		}
		if (Application.isQuicktimeAvailable()) {
			soundFilter.addExtension(new String("mp4"));
			soundFilter.addExtension(new String("aac"));
		}
		if (Application.isFlacAvailable()) {
			soundFilter.addExtension(new String("flac"));
		}
		return soundFilter;
	}

	/**
	 * The MP3 and FLAC entries are null when that support is missing, so callers must skip nulls;
	 * MP4 and AAC appear only in the combined filter.
	 */
	private static FileFilter[] filters = {
			createSoundFilter(),
			new AudioFileFilter(new String[]{"aif", "aiff"},
					"AIFF Files"),
			new AudioFileFilter(new String[]{"wav"}, "WAVE Files"),
			new AudioFileFilter(new String[]{"cnry", "bin"}, "Canary Files"),
			Application.hasAnyAudioSupport() ? new AudioFileFilter(
					new String[]{"mp3"}, "MPEG3 Files") : null,
			Application.isFlacAvailable()
					? new AudioFileFilter(new String[]{"flac"},
							"Flac Files")
					: null};

	/**
	 * Hands out the shared array itself, so a change one caller makes is seen by every later
	 * caller.
	 */
	public static FileFilter[] getFilters() {
		return filters;
	}
}
