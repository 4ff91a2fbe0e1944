package clo.brp.exception;

import java.io.File;

/**
 * This exception is raised when a file, for which a reader is available,
 * is discovered to contain invalid data.
 *
 */

public class FileFormatException extends FileException {
	
	/**
	 * Constructs an exception with the specified message and the
	 * specified file.  The exception's <code>getMessage</code> method
	 * will return <code>message</code>, and the <code>getFile</code>
	 * method will return <code>file</code>.
	 */
	public FileFormatException(String message, File file) {
		// Adds no state; the type marks invalid contents, as opposed to FileIoException for a
		// failed read or write.
		super(message, file);
	}
}
