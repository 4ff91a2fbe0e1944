package clo.brp.exception;

/**
 * This exception is raised when a license has expired.
 *
 */

public class LicenseExpiredException extends Exception {
	
	/** Constructs an exception with no message. */
	public LicenseExpiredException() { }
	
	/** Constructs an exception with the specified message. */
	public LicenseExpiredException(String message) {
		// Not a LicenseException, so a catch for that type will not catch this.
		super(message);
	}
}
