/*
 * Checks that SettingsInitializer.startup carries the keys of an initsettings.properties file in
 * the install folder over into bootstrapsettings.properties in the config folder. The test
 * registers an AbstractProgramData whose initialize points the install and config paths at a
 * temporary folder. It then runs the startup and reads the written file back. The program data is
 * registered and initialized before startup runs, so that startup finds the temporary folders.
 */
package ch.schiller.semaft.app.initialisation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.semaft.init.programdata.AbstractProgramData;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The start migrates an older installation's initsettings.properties into the bootstrap settings. */
class SettingsMigrationTest
{
    @TempDir
    Path folder;

    @Test
    void initSettingsOfAnOlderInstallationBecomeBootstrapSettings() throws Exception
    {
        // The file mixes valid entries with a STARTUPDELAY that is not a number, so one run covers
        // both the keys that are carried over and the one that is dropped.
        Files.writeString(folder.resolve("initsettings.properties"),
                "NETWORKMODE=NETWORKED\nSERVERHOST=127.0.0.1\nSERVERPORT=9001\nDEVICEID=station-7\nSTARTUPDELAY=abc\n");
        Path config = Files.createDirectories(folder.resolve("config"));
        // Removes program data left in the lookup by other tests, so the lookup below returns the
        // instance registered here.
        ServiceLookup.lookupAll(AbstractProgramData.class).forEach(ServiceLookup::remove);
        ServiceLookup.add(new AbstractProgramData("semaft-test", "default", 1, "Test") {
            @Override
            public void initialize()
            {
                installPath = folder;
                configPath = config;
            }

            @Override
            public String[] getPlatformUpdateCommand(Path targetPath)
            {
                return new String[0];
            }
        });
        // Sets installPath and configPath to the temporary folders; this has to happen before
        // startup.
        ServiceLookup.lookup(AbstractProgramData.class).initialize();

        new SettingsInitializer().startup();

        Properties bootstrap = new Properties();
        try (InputStream in = Files.newInputStream(config.resolve("bootstrapsettings.properties"))) {
            bootstrap.load(in);
        }
        // NETWORKMODE=NETWORKED becomes the value true under the network key.
        assertEquals("true", bootstrap.getProperty("bootstrap.application.network"));
        assertEquals("127.0.0.1", bootstrap.getProperty("bootstrap.server.host"));
        assertEquals("9001", bootstrap.getProperty("bootstrap.server.port"));
        assertEquals("station-7", bootstrap.getProperty("bootstrap.client.deviceid"));
        // a value that isn't a number is left out
        assertFalse(bootstrap.containsKey("bootstrap.application.startupdelay.seconds"));
    }
}
