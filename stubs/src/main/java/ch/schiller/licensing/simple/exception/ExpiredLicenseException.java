package ch.schiller.licensing.simple.exception;

import java.time.LocalDate;

// Replacement for the missing library type ch.schiller.licensing.simple.exception.ExpiredLicenseException, written from its callers.
public class ExpiredLicenseException extends LicenseException
{
    private static final long serialVersionUID = 1L;

    private final LocalDate expirationDate;

    public ExpiredLicenseException(final String message, final LocalDate expirationDate)
    {
        super(message);
        this.expirationDate = expirationDate;
    }

    public LocalDate getExpirationDate()
    {
        return expirationDate;
    }
}
