package clo.brp.exception;

/**
 * This exception is raised when an invalid system configuration is
 * discovered.
 *
 */

public class InvalidConfigurationException extends Exception {
	
	/** Constructs an exception with no message. */
	public InvalidConfigurationException() { }
	
	/** Constructs an exception with the specified message. */
	public InvalidConfigurationException(String message) {
		// The message is passed through; the no-argument form leaves getMessage null.
		super(message);
	}
}
