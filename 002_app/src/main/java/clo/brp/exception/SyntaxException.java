package clo.brp.exception;

/**
 * This exception is raised when a syntax error is found.
 *
 */
 
public class SyntaxException extends Exception {
	/** Constructs an exception with the specified message. */
	public SyntaxException(String message) {
		// Carries only the message; no position or cause is recorded.
		super(message);
	}
}
