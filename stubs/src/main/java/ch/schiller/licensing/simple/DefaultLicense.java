package ch.schiller.licensing.simple;

import ch.schiller.licensing.simple.exception.LicenseException;

import java.time.LocalDate;

// Licence stand-in for the missing library type ch.schiller.licensing.simple.DefaultLicense, written from its callers:
// the licence key check. It always refuses: no key is valid, so the constructor always throws LicenseException and no
// option is ever granted.
public final class DefaultLicense implements ILicense
{
    public DefaultLicense(final String applicationId, final String serialNumber, final String licenseKey) throws LicenseException
    {
        if (licenseKey == null || licenseKey.isBlank())
        {
            throw new LicenseException("No license key for " + applicationId);
        }
        throw new LicenseException("License key is not valid for " + applicationId + " / " + serialNumber);
    }

    @Override
    public boolean getOption(final int optionId)
    {
        return false;
    }

    @Override
    public LocalDate getExpirationDate()
    {
        return null;
    }

    @Override
    public boolean isTrial()
    {
        return false;
    }
}
