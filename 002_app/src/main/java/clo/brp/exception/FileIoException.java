package clo.brp.exception;

import java.io.File;

/**
 * This exception is raised when a file input/output operation fails. 
 * It corresponds to a {@link java.io.IOException} that was raised during
 * the operation.
 *
 */

public class FileIoException extends FileException {
	
	/**
	 * Constructs an exception with the specified message and specified
	 * file.  The exception's
	 * <code>getMessage</code> method will return <code>message</code>,
	 * and the <code>getFile</code> method will return <code>file</code>.
	 */
	public FileIoException(String message, File file) {
		// Adds no state; the type separates input/output failures from format and not-found errors
		// under FileException.
		super(message, file);
	}
}
