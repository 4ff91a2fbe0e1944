/*
 * Passes a message and File to FileException, adding no state of its own.
 */
package clo.brp.exception;

import java.io.File;

public class FileResourceForkNotFoundException extends FileException {
	public FileResourceForkNotFoundException(String message, File file) {
		super(message, file);
	}
}
