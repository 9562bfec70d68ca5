package ch.schiller.licensing.simple.exception;

// Replacement for the missing library type ch.schiller.licensing.simple.exception.LicenseException, written from its callers.
public class LicenseException extends Exception
{
    private static final long serialVersionUID = 1L;

    public LicenseException(final String message)
    {
        super(message);
    }

    public LicenseException(final String message, final Throwable cause)
    {
        super(message, cause);
    }
}
