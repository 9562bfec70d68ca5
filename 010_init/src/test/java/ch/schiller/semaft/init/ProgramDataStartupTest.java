/*
 * Starts ProgramDataInitializer for throwaway domains and checks the folder tree it registers as
 * AbstractProgramData. It then starts LoggingInitializer on top of that tree and checks the log
 * file and level. Each test uses its own domain name under the JVM's prefix and a station
 * registered through InitTestAccess; afterwards all these domains are deleted. The logging tests
 * undo their handler and level changes, because java.util.logging is global to the JVM.
 */
package ch.schiller.semaft.init;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.semaft.init.logging.LoggingInitializer;
import ch.schiller.semaft.init.programdata.AbstractProgramData;
import ch.schiller.semaft.init.programdata.ProgramDataInitializer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

/** The program data folders of a station and the log files written into them. */
class ProgramDataStartupTest {

    /**
     * Runs once after all tests and removes every domain they created.
     */
    @AfterAll
    static void cleanup() throws Exception {
        InitTestAccess.deleteDomains();
    }

    @Test
    void newVersionCreatesTheTreeAndTakesOverThePreviousVersionsConfAndDatabase() throws Exception {
        // Version 7 of the domain is laid out by hand with a conf subfolder and a database file;
        // then the station is registered as version 12.
        String domain = InitTestAccess.DOMAIN_PREFIX + "upgrade";
        Path previous = Paths.get(System.getProperty("user.home"), ".semaft", "app", domain, "7");
        Files.createDirectories(previous.resolve("conf/sub"));
        Files.createDirectories(previous.resolve("database"));
        Files.writeString(previous.resolve("conf/sub/bootstrapsettings.properties"), "bootstrap.language=German\n");
        Files.writeString(previous.resolve("database/semaftdb.script"), "CREATE TABLE X\n");
        InitTestAccess.station("CS-104", 12);

        // The first start of version 12 finds no folder for 12, creates it, and takes over conf
        // and database from version 7.
        new ProgramDataInitializer(domain).startup();

        AbstractProgramData programData = ServiceLookup.lookup(AbstractProgramData.class);
        Path version = Paths.get(System.getProperty("user.home"), ".semaft", "app", domain, "12");
        // True here because the version 12 folder did not exist before this start.
        assertTrue(programData.isFirstInitialization());
        assertEquals(version.resolve("conf"), programData.getConfigPath());
        assertEquals(version.resolve("log"), programData.getLogPath());
        // Storage sits beside the version folders rather than inside one.
        assertEquals(Paths.get(System.getProperty("user.home"), ".semaft", "app", domain, "storage"), programData.getStoragePath());
        assertTrue(Files.isDirectory(version.resolve("database")));
        assertEquals("bootstrap.language=German\n", Files.readString(version.resolve("conf/sub/bootstrapsettings.properties")));
        assertEquals("CREATE TABLE X\n", Files.readString(version.resolve("database/semaftdb.script")));

        // the second start of the same version finds its folders and copies nothing again
        Files.writeString(version.resolve("conf/sub/bootstrapsettings.properties"), "bootstrap.language=French\n");
        new ProgramDataInitializer(domain).startup();
        assertFalse(ServiceLookup.lookup(AbstractProgramData.class).isFirstInitialization());
        assertEquals("bootstrap.language=French\n", Files.readString(version.resolve("conf/sub/bootstrapsettings.properties")));
    }

    @Test
    void semaStationKeepsLogAndStorageInTheUserTree() throws Exception {
        String domain = InitTestAccess.DOMAIN_PREFIX + "sema";
        // Version 3 of the SEMA model.
        InitTestAccess.station("SEMA", 3);

        new ProgramDataInitializer(domain).startup();

        AbstractProgramData programData = ServiceLookup.lookup(AbstractProgramData.class);
        // Log and storage lie under the user root, while conf stays under the app root, as the
        // next assertion shows.
        assertEquals(Paths.get(System.getProperty("user.home"), ".semaft", "user", domain, "3", "log"), programData.getLogPath());
        assertEquals(Paths.get(System.getProperty("user.home"), ".semaft", "user", domain, "storage"), programData.getStoragePath());
        assertEquals(Paths.get(System.getProperty("user.home"), ".semaft", "app", domain, "3", "conf"), programData.getConfigPath());
    }

    @Test
    void loggingWritesTheLogFileAtTheLevelOfTheBootstrapSettings() throws Exception {
        String domain = InitTestAccess.DOMAIN_PREFIX + "log";
        InitTestAccess.station("CS-104", 1);
        new ProgramDataInitializer(domain).startup();
        AbstractProgramData programData = ServiceLookup.lookup(AbstractProgramData.class);
        // The settings file is written after the folders exist and before LoggingInitializer
        // starts.
        Files.writeString(programData.getConfigPath().resolve("bootstrapsettings.properties"), "bootstrap.loglevel=DEBUG\n");

        new LoggingInitializer().startup();
        try {
            // A tab in the message must appear escaped as a backslash and t, since tabs separate
            // the fields of a log line.
            Logger.getLogger("ch.schiller.semaft.test").fine("fine details\tof a test");
            // A FINE record outside ch.schiller must not appear.
            Logger.getLogger("org.other").fine("not ours");
            // Handlers are flushed so the records are on disk before the file is read.
            for (Handler handler : Logger.getLogger("").getHandlers()) {
                handler.flush();
            }

            String log = Files.readString(programData.getLogPath().resolve("sema.log.0"));
            assertTrue(log.contains("FINE\tch.schiller.semaft.test\tfine details\\tof a test"), log);
            assertFalse(log.contains("not ours"), log);
        } finally {
            resetLogging();
        }
    }

    @Test
    void logLevelWarnOfTheBootstrapSettingsStartsLoggingAtWarning() throws Exception {
        String domain = InitTestAccess.DOMAIN_PREFIX + "warn";
        InitTestAccess.station("CS-104", 1);
        new ProgramDataInitializer(domain).startup();
        Files.writeString(ServiceLookup.lookup(AbstractProgramData.class).getConfigPath().resolve("bootstrapsettings.properties"), "bootstrap.loglevel=WARN\n");

        new LoggingInitializer().startup();
        try {
            // WARN in the settings shows up as java.util.logging's WARNING on the ch.schiller
            // logger.
            assertEquals(Level.WARNING, Logger.getLogger("ch.schiller").getLevel());
        } finally {
            resetLogging();
        }
    }

    /**
     * Undoes the logging setup: file handlers are removed and closed, other root handlers go back
     * to INFO, and the ch.schiller level is cleared so it inherits from its parent again.
     */
    private static void resetLogging() {
        for (Handler handler : Logger.getLogger("").getHandlers()) {
            if (handler instanceof FileHandler) {
                Logger.getLogger("").removeHandler(handler);
                // Closing the handler releases its open log file.
                handler.close();
            } else {
                handler.setLevel(Level.INFO);
            }
        }
        Logger.getLogger("ch.schiller").setLevel(null);
    }
}
