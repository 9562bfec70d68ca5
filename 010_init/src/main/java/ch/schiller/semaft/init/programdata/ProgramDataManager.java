package ch.schiller.semaft.init.programdata;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.commons.platform.PlatformUtils;
import ch.schiller.semaft.init.EInitFailure;
import ch.schiller.semaft.init.IInitializer;
import ch.schiller.semaft.init.InitException;
import ch.schiller.semaft.init.platform.LinuxProgramData;
import ch.schiller.semaft.init.platform.OsxProgramData;
import ch.schiller.semaft.init.platform.WindowsProgramData;

import java.io.IOException;
import java.util.Collection;

/**
 * Initialize and get all the application and platform related configuration folders.
 */
public final class ProgramDataManager implements IInitializer {
    public static final String DEFAULT_DOMAIN_ID = "default";
    private final String applicationId;
    private final String domainId;
    private final long versionId;

    public ProgramDataManager(String applicationId, String domainId, long versionId) {
        this.applicationId = applicationId;
        this.domainId = domainId;
        this.versionId = versionId;
    }

    @Override
    public void startup() throws InitException {
        // The first matching platform wins, checked in this order; any other OS fails.
        if (PlatformUtils.IS_OS_WINDOWS)
            initializeProgramData(new WindowsProgramData(applicationId, domainId, versionId));
        else if (PlatformUtils.IS_OS_MAC_OSX)
            initializeProgramData(new OsxProgramData(applicationId, domainId, versionId));
        else if (PlatformUtils.IS_OS_LINUX)
            initializeProgramData(new LinuxProgramData(applicationId, domainId, versionId));
        else throw new InitException(EInitFailure.UnsupportedOperationSystem);

        // Set only when absent, so a value given at launch is kept. The lookup returns the
        // instance just registered by initializeProgramData.
        if (System.getProperty("schiller.sema.storagedir") == null) {
            System.setProperty("schiller.sema.storagedir",
                    ServiceLookup.lookup(AbstractProgramData.class).getStoragePath().toAbsolutePath().toString());
        }
    }

    /**
     * First initialize the given {@link AbstractProgramData} and after a successful startup, add it to registry.
     * Previously added instances get first removed.
     *
     * @param programData the instance to initialize and add to registry
     * @throws InitException if the program data folders cannot be initialized
     */
    private void initializeProgramData(AbstractProgramData programData) throws InitException {
        // Earlier instances are removed before initializing. If initialize then fails, no instance
        // stays registered.
        Collection<? extends AbstractProgramData> programDataCollection = ServiceLookup.lookupAll(AbstractProgramData.class);
        for (AbstractProgramData exisitingProgramData : programDataCollection) {
            ServiceLookup.remove(exisitingProgramData);
        }
        try {
            programData.initialize();
            // Registered only after initialize succeeds, so the getters of the registered instance
            // do not throw.
            ServiceLookup.add(programData);
        } catch (IOException ex) {
            // Only IOException is wrapped; unchecked exceptions from initialize propagate
            // unchanged.
            throw new InitException(EInitFailure.ProgramDataFolderFailure, ex);
        }
    }
}
