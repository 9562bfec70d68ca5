package ch.schiller.security.simple.exception;

// Replacement for the missing library type ch.schiller.security.simple.exception.AuthorizationException, written from its callers.
public class AuthorizationException extends Exception
{
    private static final long serialVersionUID = 1L;

    public AuthorizationException(final String message)
    {
        super(message);
    }
}
