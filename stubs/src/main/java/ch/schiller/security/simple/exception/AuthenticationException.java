package ch.schiller.security.simple.exception;

// Replacement for the missing library type ch.schiller.security.simple.exception.AuthenticationException, written from its callers.
public class AuthenticationException extends Exception
{
    private static final long serialVersionUID = 1L;

    public AuthenticationException(final String message)
    {
        super(message);
    }
}
