package clo.brp.exception;

/**
 * This exception is raised when there is a problem with the license.
 *
 */
 
public class LicenseException extends Exception {
	/** Constructs an exception with no message. */
	public LicenseException() { }
	
	/** Constructs an exception with the specified message. */
	public LicenseException(String message) {
		// Extends Exception directly; the other license exceptions are not its subclasses.
		super(message);
	}
}
