package clo.brp.exception;

import java.io.File;

/**
 * This exception is raised when an audio file does not match some
 * reference file.  The exception provides access to the mismatching file
 * and the reference file.
 *
 */

public class AudioFileMismatchException extends FileException {
	/**
	 * The file the audio was compared against; the mismatching file itself is held by
	 * FileException and returned by getFile.
	 */
	private File referenceFile;
	
	/**
	 * Constructs an exception with the specified message, the specified
	 * mismatching audio file, and the specified reference audio file.
	 * The exception's <code>getMessage</code> method will return
	 * <code>message</code>, the <code>getFile</code> method will return
	 * <code>mismatchFile</code>, and the <code>getReferenceFile</code>
	 * method will return <code>referenceFile</code>.
	 */
	public AudioFileMismatchException(String message, File mismatchFile,
	    File referenceFile) {
		// The mismatching file goes to the superclass, so getFile and getReferenceFile return
		// different files.
		super(message, mismatchFile);
		this.referenceFile = referenceFile;
	}
	
	/**
	 * Returns the reference file to which the audio file being read does
	 * not match.
	 */
	public File getReferenceFile() {
		return referenceFile;
	}
}
