package clo.brp.exception;

import java.io.File;

/**
 * This exception is raised by an audio file reader or writer and indicates
 * that the data format corresponding to an audio file has an encoding
 * which cannot be read or written.
 *
 */

public class UnsupportedAudioFileDataFormatException extends
    FileException {
    
	/**
	 * Constructs an exception with the specified message and specified
	 * file.  The exception's <code>getMessage</code> method will return
	 * <code>message</code>, and <code>getFile</code> method will return
	 * <code>file</code>.
	 */
	public UnsupportedAudioFileDataFormatException(String message,
	    File file) {
		// The type marks an unsupported encoding within a recognized file, separate from
		// UnsupportedAudioFileTypeException for an unrecognized file type.
		super(message, file);
	}
}
