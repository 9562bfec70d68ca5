/*
 * Checks that a second start of the program is refused while a first one holds its lock. Program
 * data registered through ServiceLookup points the global application path at a JUnit temporary
 * folder. The first SingleApplicationInitializer startup must create "lockfile" there. A second
 * startup must then throw an InitException whose message names ApplicationAlreadyRunning.
 */
package ch.schiller.semaft.init;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.semaft.init.programdata.AbstractProgramData;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A second start of the program on the same station is refused. */
class SingleApplicationInitializerTest {

    @Test
    void secondStartWhileTheFirstRunsIsRefused(@TempDir Path programDataRoot) throws Exception {
        InitTestAccess.station("CS-104", 1);
        // ServiceLookup is static and shared across the JVM, so every registered
        // AbstractProgramData is removed first. That leaves the anonymous instance below as the
        // only one for the lookup before startup.
        ServiceLookup.lookupAll(AbstractProgramData.class).forEach(ServiceLookup::remove);
        // program data whose global folder lies in a folder of this test alone
        ServiceLookup.add(new AbstractProgramData("semaft-test", "default", 1, "Test") {
            @Override
            public void initialize() {
                // This assigns the superclass field, so initialize must run (as it does just
                // before the first startup) or the lock would not land in the temporary folder.
                globalApplicationPath = programDataRoot;
            }

            @Override
            public String[] getPlatformUpdateCommand(Path targetPath) {
                return new String[0];
            }
        });
        ServiceLookup.lookup(AbstractProgramData.class).initialize();

        new SingleApplicationInitializer(false).startup();
        assertTrue(Files.exists(programDataRoot.resolve("lockfile")));

        // The first initializer is never shut down, so its lock is still in place when this second
        // one starts.
        InitException refused = assertThrows(InitException.class, () -> new SingleApplicationInitializer(false).startup());
        // The actual message is passed as the failure text, so a wrong failure reason shows up in
        // the report.
        assertTrue(refused.getMessage().contains(EInitFailure.ApplicationAlreadyRunning.name()), refused.getMessage());
    }
}
