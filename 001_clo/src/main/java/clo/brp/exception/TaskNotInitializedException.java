/*
 * Unchecked exception that only passes a message to its RuntimeException superclass.
 */
package clo.brp.exception;

public class TaskNotInitializedException extends RuntimeException {
    public TaskNotInitializedException(String message) {
        super(message);
    }
}
