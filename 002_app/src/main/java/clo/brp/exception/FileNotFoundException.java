package clo.brp.exception;

import java.io.File;

/**
 * This exception is raised when the file for the read can't be opened. 
 * It corresponds to a <code>java.io.FileNotFoundException</code> that was
 * raised when the file was opened.
 *
 */

public class FileNotFoundException extends FileException {
	
	/**
	 * Constructs an exception with the specified message and specified
	 * file.  The exception's
	 * <code>getMessage</code> method will return
	 * <code>message</code>, and <code>getFile</code> method will return
	 * <code>file</code>.
	 */
	public FileNotFoundException(String message, File file) {
		// Shares its simple name with java.io.FileNotFoundException, so code using both must fully
		// qualify one.
		super(message, file);
	}
}
