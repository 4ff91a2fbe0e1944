package clo.brp.exception;

/**
 * This exception is raised when an invalid serial number is entered
 * while activating the license.
 *
 */

public class InvalidSerialNumberException extends Exception {
	
	/** Constructs an exception with no message. */
	public InvalidSerialNumberException() { }
	
	/** Constructs an exception with the specified message. */
	public InvalidSerialNumberException(String message) {
		// Message passed unchanged; with the no-argument constructor getMessage returns null
		// instead.
		super(message);
	}
}
