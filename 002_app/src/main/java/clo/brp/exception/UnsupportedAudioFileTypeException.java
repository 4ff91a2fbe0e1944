package clo.brp.exception;

import java.io.File;

/**
 * This exception is raised by an audio file reader or writer and indicates
 * that a file type is not recognized.
 *
 */

public class UnsupportedAudioFileTypeException extends FileException {
	
	/**
	 * Constructs an exception with the specified message and specified
	 * file.  The exception's <code>getMessage</code> method will return
	 * <code>message</code>, and <code>getFile</code> method will return
	 * <code>file</code>.
	 */
	public UnsupportedAudioFileTypeException(String message, File file) {
		// Adds no state; getFile identifies the file whose type was not recognized.
		super(message, file);
	}
}
