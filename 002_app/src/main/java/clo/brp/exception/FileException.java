package clo.brp.exception;

import java.io.File;

/**
 * This class is the parent of all file related exceptions.  Subclasses
 * describe specific file related problems.
 *
 */

public class FileException extends Exception {
	/**
	 * Stored as passed, with no null check, and returned unchanged by getFile so callers can
	 * report which file failed.
	 */
	private File file;
	
	/**
	 * Constructs an exception with the specified message and specified
	 * file.  The exception's <code>getMessage</code> method will return
	 * <code>message</code>, and <code>getFile</code> method will return
	 * <code>file</code>.
	 */
	public FileException(String message, File file) {
		super(message);
		this.file = file;
	}
	
	/**
	 * Returns the file associated with the file operation that was in
	 * progress.
	 */
	public File getFile() {
		return file;
	}
}
