package clo.brp.exception;

/**
 * This exception is raised when an operation or argument is incompatible
 * with an audio format.
 *
 */

public class AudioFormatException extends Exception {
	
	/** Constructs an exception with the specified message. */
	public AudioFormatException(String message) {
		// The message is the only state; no file or cause is kept.
		super(message);
	}
}
