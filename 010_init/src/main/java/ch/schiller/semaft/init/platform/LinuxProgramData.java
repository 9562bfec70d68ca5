package ch.schiller.semaft.init.platform;

import ch.schiller.semaft.init.programdata.AbstractProgramData;

import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Contains the absolute folder paths for every applicationId-domain combination.
 */
public final class LinuxProgramData extends AbstractProgramData {
    /**
     * Platform name passed to the base class and returned by getPlatform.
     */
    private static final String PLATFORM = "Linux";

    public LinuxProgramData(String applicationId, String domainId, long versionId) {
        super(applicationId, domainId, versionId, PLATFORM);
    }

    @Override
    public void initialize() throws IOException {
        String version = String.valueOf(versionId);
        // Fixed paths below the user's home without company or application id, so every application
        // of the user shares the same domain folders.
        globalApplicationPath = Paths.get(System.getProperty("user.home"), ".semaft", "app");
        userApplicationPath = Paths.get(System.getProperty("user.home"), ".semaft", "user");
        // Install path is the parent of the process working directory, so it depends on where the
        // process is started.
        installPath = Paths.get("..").toAbsolutePath().normalize();
        initOrCreate(version);
    }

    /**
     * Command to perform the platform specific update.
     * Not supported on this platform.
     *
     * @param targetPath of the update
     * @throws UnsupportedOperationException always
     */
    @Override
    public String[] getPlatformUpdateCommand(Path targetPath) {
        throw new UnsupportedOperationException();
    }
}
