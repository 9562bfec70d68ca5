package ch.schiller.licensing.simple.exception;

// Replacement for the missing library type ch.schiller.licensing.simple.exception.MaxFloatingLicenseException, written
// from its callers: all floating licences are in use.
public class MaxFloatingLicenseException extends LicenseException
{
    private static final long serialVersionUID = 1L;

    public MaxFloatingLicenseException(final String message)
    {
        super(message);
    }
}
