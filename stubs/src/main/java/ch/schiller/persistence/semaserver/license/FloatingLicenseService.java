package ch.schiller.persistence.semaserver.license;

import ch.schiller.devicemanagement.model.Device;
import ch.schiller.license.model.floating.FloatingLicense;
import ch.schiller.licensing.simple.exception.InvalidFloatingLicenseException;
import ch.schiller.licensing.simple.exception.LicenseException;

// Stand-in for the missing library type ch.schiller.persistence.semaserver.license.FloatingLicenseService, written from
// its callers. Licence server stand-in: there is no floating licence server here, so every checkout is refused; no
// licence is handed out.
public class FloatingLicenseService
{
    /**
     * Checks a floating licence out for the device.
     *
     * @throws LicenseException always: the licence server refuses
     */
    public FloatingLicense checkout(final Device device) throws LicenseException
    {
        throw new InvalidFloatingLicenseException("The licence server refused the floating licence");
    }

    /** Returns the device's floating licence; none was handed out, so there is nothing to return. */
    public void checkin(final Device device)
    {
        // No licence was checked out.
    }
}
