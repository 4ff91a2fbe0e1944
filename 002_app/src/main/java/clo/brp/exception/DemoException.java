package clo.brp.exception;

/**
 * This exception is raised when an operation is not available to an
 * unlicensed (demo) version of the application.
 *
 */

public class DemoException extends Exception {
	
	/** Constructs an exception with no message. */
	public DemoException() { }
	
	/** Constructs an exception with the specified message. */
	public DemoException(String message) {
		// The message is passed through unchanged; the no-argument form leaves getMessage null.
		super(message);
	}
}
