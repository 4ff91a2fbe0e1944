package clo.brp.exception;

/**
 * This exception is raised for problems related to QuickTime.
 *
 */

public class QuickTimeException extends Exception {

	/** Constructs an exception with the specified message. */
	public QuickTimeException(String message) {
		// No no-argument constructor exists, so a message argument is always required.
		super(message);
	}
}
