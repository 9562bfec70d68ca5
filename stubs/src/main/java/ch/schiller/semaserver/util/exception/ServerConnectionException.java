package ch.schiller.semaserver.util.exception;

// Replacement for the missing library type ch.schiller.semaserver.util.exception.ServerConnectionException, written from
// its callers: the server could not be reached or answered with an error.
public class ServerConnectionException extends RuntimeException
{
    private static final long serialVersionUID = 1L;

    public ServerConnectionException(final String message)
    {
        super(message);
    }

    public ServerConnectionException(final String message, final Throwable cause)
    {
        super(message, cause);
    }
}
