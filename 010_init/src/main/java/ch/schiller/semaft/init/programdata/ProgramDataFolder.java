/*
 * Central folder-name constants that AbstractProgramData and the platform classes resolve when
 * they build the company, version, config, database, log and storage directories.
 */
package ch.schiller.semaft.init.programdata;

/**
 * Keep folder names in one central place.
 */
public final class ProgramDataFolder {
    public static final String COMPANY = "Examplesoft";
    public static final String LOG_FOLDER = "log";
    public static final String CONFIG_FOLDER = "conf";
    public static final String DATABASE_FOLDER = "database";
    public static final String STORAGE_FOLDER = "storage";

    private ProgramDataFolder() {
    }
}
