package ch.schiller.semaft.init.platform;

import ch.schiller.commons.Strings;
import ch.schiller.semaft.init.programdata.AbstractProgramData;
import ch.schiller.semaft.init.programdata.ProgramDataFolder;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Contains the absolute folder paths for every applicationId-domain combination.
 */
public final class WindowsProgramData extends AbstractProgramData {
    private static final String PLATFORM = "Windows";

    /**
     * Create an instance of this class with the applicationId and the version number.
     *
     * @param applicationId the application id of the actual product
     * @param domainId      the domain id of the application
     * @param versionId     the version id of the application
     */
    public WindowsProgramData(String applicationId, String domainId, long versionId) {
        super(applicationId, domainId, versionId, PLATFORM);
    }

    @Override
    public void initialize() throws IOException {
        String version = String.valueOf(versionId);
        Path globalData = getGlobalData();
        // The AppData variable must be set; this folder is only checked, never created.
        Path userData = Paths.get(System.getenv("AppData"));
        // Both base folders must already exist. These exceptions are not IOExceptions, so
        // ProgramDataManager lets them through unwrapped.
        if (!Files.exists(globalData))
            throw new UnsupportedOperationException("The global data folder doesn't exist");
        if (!Files.exists(userData))
            throw new UnsupportedOperationException("The user data folder doesn't exist");
        installPath = Paths.get("..").toAbsolutePath().normalize();
        // For example <ProgramData>/Examplesoft/<applicationId>; the user path mirrors this below
        // AppData.
        globalApplicationPath = globalData.resolve(ProgramDataFolder.COMPANY).resolve(applicationId);
        userApplicationPath = userData.resolve(ProgramDataFolder.COMPANY).resolve(applicationId);
        initOrCreate(version);
    }

    /**
     * Command to perform the platform specific update.
     * Windows update is performed by installing the msi binary with msiexec, logging into update.log.
     *
     * @param targetPath of the update
     * @return platform specific update command
     */
    @Override
    public String[] getPlatformUpdateCommand(Path targetPath) {
        // Reads the logPath field directly, so call only after initialize has set it. /L* writes
        // the full msiexec log to the file that follows; /i installs the given package.
        return new String[]{
                "msiexec",
                "/L*",
                logPath.resolve("update.log").toAbsolutePath().toString(),
                "/i",
                targetPath.toAbsolutePath().toString()
        };
    }

    /**
     * @return The global location, set by system property if that folder exists, otherwise
     *         the "ProgramData" Windows environment variable directory location
     */
    private Path getGlobalData() {
        // The property wins only if it is non-blank and names an existing folder; otherwise the
        // ProgramData variable is used with no warning.
        String globalDataProperty = System.getProperty(SYSTEM_PROPERTY_GLOBAL_DATA_PATH);
        return Strings.isNotBlank(globalDataProperty)
                && Files.exists(Paths.get(globalDataProperty))
                ? Paths.get(globalDataProperty)
                : Paths.get(System.getenv("ProgramData"));
    }
}
