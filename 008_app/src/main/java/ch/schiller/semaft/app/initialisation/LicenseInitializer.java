/*
 * Registers the license manager that matches the current SEMA mode in the ServiceLookup at
 * startup, and releases the license through ILicenseService at shutdown.
 */
package ch.schiller.semaft.app.initialisation;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.persistence.spi.ILicenseService;
import ch.schiller.semaft.base.BootstrapSettingsProvider;
import ch.schiller.semaft.base.ESemaMode;
import ch.schiller.semaft.base.licensing.SDSLicenseManager;
import ch.schiller.semaft.base.licensing.SEMALicenseManager;
import ch.schiller.semaft.init.IInitializer;
import ch.schiller.semaft.init.InitException;

/**
 * Class to initialize the license manager
 */
public class LicenseInitializer implements IInitializer {

    @Override
    public void startup() throws InitException {
        // SEMA needs no arguments, while SDS takes the license key and country from the bootstrap
        // settings. A mode that matches neither case throws the unchecked IllegalStateException,
        // not InitException.
        switch (ESemaMode.getCurrent()) {
            case SEMA:
                ServiceLookup.add(new SEMALicenseManager());
                break;
            case SDS:
                ServiceLookup.add(new SDSLicenseManager(BootstrapSettingsProvider.LICENSE_KEY, BootstrapSettingsProvider.COUNTRY));
                break;
            default:
                throw new IllegalStateException("SEMA Mode not defined!");
        }
    }

    @Override
    public void shutdown() {
        ServiceLookup.lookup(ILicenseService.class).releaseLicense();
    }
}
