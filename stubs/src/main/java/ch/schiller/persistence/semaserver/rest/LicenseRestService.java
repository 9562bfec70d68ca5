package ch.schiller.persistence.semaserver.rest;

import ch.schiller.licensing.simple.entity.LicenseKey;

import java.util.Optional;

// Stand-in for the missing library type ch.schiller.persistence.semaserver.rest.LicenseRestService, written from its
// callers. Licence server stand-in: there is no licence server here, and this stand-in always refuses the activation;
// it makes no key.
public class LicenseRestService
{
    /**
     * Asks the licence server at the address to activate the key for the application and device.
     *
     * @return the licence key, never present: the activation is always refused
     */
    public Optional<LicenseKey> activate(final String serverUrl, final Integer serverPort, final String applicationId, final String activationKey,
                                         final String serialNumber)
    {
        return Optional.empty();
    }
}
