package ch.schiller.licensing.simple.exception;

// Replacement for the missing library type ch.schiller.licensing.simple.exception.InvalidFloatingLicenseException, written from its callers.
public class InvalidFloatingLicenseException extends LicenseException
{
    private static final long serialVersionUID = 1L;

    public InvalidFloatingLicenseException(final String message)
    {
        super(message);
    }
}
