package ch.schiller.semaft.init.platform;

import ch.schiller.semaft.init.programdata.AbstractProgramData;
import ch.schiller.semaft.init.programdata.ProgramDataFolder;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Contains the absolute folder paths for every applicationId-domain combination.
 */
public final class OsxProgramData extends AbstractProgramData {
    private static final String PLATFORM = "MacOSX";

    public OsxProgramData(String applicationId, String domainId, long versionId) {
        super(applicationId, domainId, versionId, PLATFORM);
    }

    @Override
    public void initialize() throws IOException {
        String version = String.valueOf(versionId);
        Path osxProgramData = Paths.get("/Users/Shared");
        // Thrown as UnsupportedOperationException, not IOException, so ProgramDataManager does not
        // wrap it in an InitException.
        if (!Files.exists(osxProgramData))
            throw new UnsupportedOperationException("The osx shared folder doesn't exist");
        // Install path is the parent of the process working directory.
        installPath = Paths.get("..").toAbsolutePath().normalize();
        globalApplicationPath = osxProgramData.resolve(ProgramDataFolder.COMPANY).resolve(applicationId);
        // Same folder as the global path, so in SEMA mode log and storage folders land in the
        // global tree.
        userApplicationPath = osxProgramData.resolve(ProgramDataFolder.COMPANY).resolve(applicationId);
        initOrCreate(version);
    }

    /**
     * Command to perform the platform specific update.
     * Not supported on Mac, the update must be started manually by the user.
     *
     * @param targetPath of the update
     * @throws UnsupportedOperationException always
     */
    @Override
    public String[] getPlatformUpdateCommand(Path targetPath) {
        // Always thrown; callers must handle Mac updates themselves.
        throw new UnsupportedOperationException("Mac update must be started manually by the user");
    }
}
