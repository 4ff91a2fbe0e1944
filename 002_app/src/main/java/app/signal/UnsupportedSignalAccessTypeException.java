package app.signal;

/**
   Exception thrown when a signal access type is not supported.
 */
public class UnsupportedSignalAccessTypeException extends RuntimeException
{
    /**
     * Unchecked, unlike SignalAccessException, so callers need not declare it.
     */
    public UnsupportedSignalAccessTypeException()
    {
        super();
    }

    public UnsupportedSignalAccessTypeException( String message )
    {
        super( message );
    }
}
