/*
 * Adapts ProgramDataManager to the initializer interface for one domain: each startup or shutdown
 * builds a fresh manager from the application id and version id read from the looked-up device
 * info, then delegates to it.
 */
package ch.schiller.semaft.init.programdata;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.deviceinfo.IDeviceInfo;
import ch.schiller.semaft.init.IInitializer;
import ch.schiller.semaft.init.InitException;

public class ProgramDataInitializer implements IInitializer {
    private final String domainId;

    public ProgramDataInitializer(String domainId) {
        this.domainId = domainId;
    }

    @Override
    public void startup() throws InitException {
        // No manager is kept between calls; the result stays in the service lookup, where the
        // manager registers the initialized platform program data.
        new ProgramDataManager(
                ServiceLookup.lookup(IDeviceInfo.class).getApplicationId(),
                domainId,
                ServiceLookup.lookup(IDeviceInfo.class).getVersion().getVersionId()
        ).startup();
    }

    @Override
    public void shutdown() {
        new ProgramDataManager(
                ServiceLookup.lookup(IDeviceInfo.class).getApplicationId(),
                domainId,
                ServiceLookup.lookup(IDeviceInfo.class).getVersion().getVersionId()
        ).shutdown();
    }
}
