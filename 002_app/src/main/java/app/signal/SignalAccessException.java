/*
 * Checked exception for signal access failures, with or without a message.
 */
package app.signal;

public class SignalAccessException extends Exception
{
    public SignalAccessException()
    {
    }

    public SignalAccessException(String message)
    {
        super( message );
    }
}
