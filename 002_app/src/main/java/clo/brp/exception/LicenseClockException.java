package clo.brp.exception;

/**
 * This exception is raised when a customer's system clock appears to
 * have been tampered with.
 *
 */

public class LicenseClockException extends Exception {
	
	/** Constructs an exception with no message. */
	public LicenseClockException() { }
	
	/** Constructs an exception with the specified message. */
	public LicenseClockException(String message) {
		// The message is kept as given; the no-argument constructor leaves it null.
		super(message);
	}
}
