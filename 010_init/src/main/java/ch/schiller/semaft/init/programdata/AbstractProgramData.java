package ch.schiller.semaft.init.programdata;

import ch.schiller.semaft.base.ESemaMode;
import ch.schiller.semaft.init.programdata.helper.CopyDirectoryVisitor;
import ch.schiller.semaft.init.programdata.helper.PreviousVersionVisitor;

import java.io.IOException;
import java.nio.file.FileVisitOption;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.EnumSet;

/**
 * This class contains all the relevant methods to access data and settings on every platform.
 */
public abstract class AbstractProgramData {
    private static final String CONTEXT_NOT_INITIALIZED_TEXT
            = "Context is not initialized yet.";
    protected static final String SYSTEM_PROPERTY_GLOBAL_DATA_PATH = "schiller.sema.global.datadir";
    protected final String applicationId;
    protected final String domainId;
    protected final long versionId;
    /**
     * Stays false until initOrCreate has run.
     */
    protected boolean firstInitialization;
    /**
     * The path fields are null until initialize runs; the getters below throw
     * IllegalStateException until then.
     */
    protected Path installPath;
    protected Path globalApplicationPath;
    protected Path userApplicationPath;
    protected Path configPath;
    protected Path databasePath;
    protected Path logPath;
    protected Path storagePath;
    private final String platform;

    /**
     * Create an instance of this class with the applicationId and the version number.
     *
     * @param applicationId the application id of the actual product
     * @param domainId      the domain id of the application
     * @param versionId     the version id of the application
     * @param platform      the name of the platform
     */
    public AbstractProgramData(String applicationId, String domainId, long versionId, String platform) {
        this.applicationId = applicationId;
        this.domainId = domainId;
        this.versionId = versionId;
        this.platform = platform;
    }

    /**
     * Initialize all platform specific paths.
     *
     * @throws IOException if the required directories cannot be created
     */
    public abstract void initialize() throws IOException;

    /**
     * Command to perform the platform specific update.
     * @param targetPath of the update
     * @return platform specific update command
     */
    public abstract String[] getPlatformUpdateCommand(Path targetPath);

    /**
     * Returns the currently started domain of this application.
     *
     * @return the domain id of this application
     */
    public String getDomainId() {
        return domainId;
    }

    /**
     * Returns the applications platform.
     *
     * @return the actual platform
     */
    public final String getPlatform() {
        return platform;
    }

    /**
     * Return true, if this version is executed the first time.
     *
     * @return true, if never executed yet
     */
    public final boolean isFirstInitialization() {
        return firstInitialization;
    }

    /**
     * The path of the installation directory of the application.
     *
     * @return the install directory path
     */
    public final Path getInstallPath() {
        if (installPath == null)
            throw new IllegalStateException(CONTEXT_NOT_INITIALIZED_TEXT);
        return installPath;
    }

    /**
     * The path of the global directory of the application.
     *
     * @return the global path
     */
    public final Path getGlobalApplicationPath() {
        if (globalApplicationPath == null)
            throw new IllegalStateException(CONTEXT_NOT_INITIALIZED_TEXT);
        return globalApplicationPath;
    }

    /**
     * The path of the user directory of the application.
     *
     * @return the user directory path
     */
    public final Path getUserApplicationPath() {
        if (userApplicationPath == null)
            throw new IllegalStateException(CONTEXT_NOT_INITIALIZED_TEXT);
        return userApplicationPath;
    }

    /**
     * The path of the config directory of the application.
     *
     * @return the config directory path
     */
    public final Path getConfigPath() {
        if (configPath == null)
            throw new IllegalStateException(CONTEXT_NOT_INITIALIZED_TEXT);
        return configPath;
    }

    /**
     * The path of the database directory of the application.
     *
     * @return the database directory path
     */
    public final Path getDatabasePath() {
        if (databasePath == null)
            throw new IllegalStateException(CONTEXT_NOT_INITIALIZED_TEXT);
        return databasePath;
    }

    /**
     * The path of the log directory of the application.
     *
     * @return the log directory path
     */
    public final Path getLogPath() {
        if (logPath == null)
            throw new IllegalStateException(CONTEXT_NOT_INITIALIZED_TEXT);
        return logPath;
    }

    /**
     * The path of the storage directory of the application.
     *
     * @return the storage directory path
     */
    public final Path getStoragePath() {
        if (storagePath == null)
            throw new IllegalStateException(CONTEXT_NOT_INITIALIZED_TEXT);
        return storagePath;
    }

    /**
     * Create new or initialize existing program data directories for the actual domain and version.
     *
     * @param version the actual version
     * @throws IOException if directories cannot be created
     */
    protected void initOrCreate(String version) throws IOException {
        //=== first create the two application domain folders if not existent ===
        Path globalDomain = getGlobalApplicationPath().resolve(domainId);
        // createDirectories also creates missing parents such as the company and application
        // folders. The version folders below use createDirectory, which needs its parent to exist.
        if (!Files.exists(globalDomain)) Files.createDirectories(globalDomain);
        Path userDomain = getUserApplicationPath().resolve(domainId);
        if (!Files.exists(userDomain)) Files.createDirectories(userDomain);

        //=== second create program data version folders if not existent (otherwise initialize) ===
        if (Files.exists(globalDomain.resolve(version))) {
            firstInitialization = false;

            configPath = createVersionizedFolder(globalDomain, version, ProgramDataFolder.CONFIG_FOLDER);
            databasePath = createVersionizedFolder(globalDomain, version, ProgramDataFolder.DATABASE_FOLDER);
        } else {
            // The walk runs before the current version folder is created, so the visitor sees only
            // folders that existed earlier. Depth 2 reaches the version folders and their direct
            // children.
            PreviousVersionVisitor visitor = new PreviousVersionVisitor();
            Files.walkFileTree(globalDomain, EnumSet.noneOf(FileVisitOption.class), 2, visitor);

            createFolder(globalDomain, version);
            firstInitialization = true;

            // Example: version 42 in domain "default" gives <global>/default/42/conf and
            // <global>/default/42/database.
            configPath = createVersionizedFolder(globalDomain, version, ProgramDataFolder.CONFIG_FOLDER);
            databasePath = createVersionizedFolder(globalDomain, version, ProgramDataFolder.DATABASE_FOLDER);

            // A previous id of 0 or less means no earlier version was found, and the new folders
            // stay empty.
            if (visitor.getPreviousVersionId() > 0) {
                String previousVersion = String.valueOf(visitor.getPreviousVersionId());
                // Copies into the newly created, empty folders of the current version.
                copyFolder(globalDomain.resolve(previousVersion).resolve(ProgramDataFolder.CONFIG_FOLDER), configPath);
                copyFolder(globalDomain.resolve(previousVersion).resolve(ProgramDataFolder.DATABASE_FOLDER), databasePath);
            }
        }
        // The mode decides where log and storage live: SEMA uses the user tree, SDS the global
        // tree. Storage is not versioned and is shared by all versions of a domain.
        switch (ESemaMode.getCurrent()) {
            case SEMA:
                // The user version folder must exist before its log folder is created, because
                // createDirectory makes only one level.
                createFolder(userDomain, version);
                logPath = createVersionizedFolder(userDomain, version, ProgramDataFolder.LOG_FOLDER);
                storagePath = createFolder(userDomain, ProgramDataFolder.STORAGE_FOLDER);
                break;
            case SDS:
                createFolder(globalDomain, version);
                logPath = createVersionizedFolder(globalDomain, version, ProgramDataFolder.LOG_FOLDER);
                storagePath = createFolder(globalDomain, ProgramDataFolder.STORAGE_FOLDER);
                break;
            default:
                // Reached after the global folders were already created, so they remain on disk.
                throw new IllegalStateException("Station mode not defined, must be either SEMA,SDS");
        }
    }

    /**
     * Copy folder content into existing or new target folder.
     *
     * @param source the source folder path
     * @param target the target folder path
     * @throws IOException if files cannot be copied
     */
    private void copyFolder(Path source, Path target) throws IOException {
        CopyDirectoryVisitor copyDirectoryVisitor = new CopyDirectoryVisitor(source, target);
        Files.walkFileTree(source, copyDirectoryVisitor);
    }

    /**
     * Create the given folder at given base program data folder. It won't be created, if existing.
     *
     * @param programData the base folder
     * @param folder      the new folder
     * @return the new folder path
     * @throws IOException if folder cannot be created
     */
    private Path createFolder(Path programData, String folder) throws IOException {
        // Creates a single level; programData must already exist.
        Path path = programData.resolve(folder);
        if (!Files.exists(path)) {
            Files.createDirectory(path);
        }
        return path;
    }

    /**
     * Create the given folder at given base program data version folder. It won't be created, if existing.
     *
     * @param programData the base folder
     * @param version     the current version folder
     * @param folder      the new folder
     * @return the new folder path
     * @throws IOException if folder cannot be created
     */
    private Path createVersionizedFolder(Path programData, String version, String folder) throws IOException {
        // Example: (<global>/default, "42", "conf") gives <global>/default/42/conf; the version
        // folder must already exist.
        Path path = programData.resolve(version).resolve(folder);
        if (!Files.exists(path)) {
            Files.createDirectory(path);
        }
        return path;
    }
}
