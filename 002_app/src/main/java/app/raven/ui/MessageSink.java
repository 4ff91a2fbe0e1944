package app.raven.ui;

/**
 * A MessageSink provides methods for logging status reports,
 * warnings and error messages.
 *
 */
public interface MessageSink
{
    /**
     *  Post status information.
     */
    public void info( String message );

    /**
     *  Post a warning message.
     */
    public void warn( String message );

    /**
     *  Post error message.
     */
    public void error( String message );
}
