/*
 * Exercises the embedded database of a stand-alone station across a start, a restart and a
 * shutdown. The first start creates the schema, and a patient is stored through
 * DatabasePatientService. Program data and persistence are then started again on the same domain.
 * That must leave exactly one EntityManagerFactory registered and the patient still readable.
 * Finally, shutdown on a networked station must delete storage files that have a manifest but no
 * recording, keep a file without a manifest, and deregister the factory.
 */
package ch.schiller.semaft.init.database;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.ecg.pdms.model.Patient;
import ch.schiller.persistence.database.jpa.impl.DatabasePatientService;
import ch.schiller.persistence.database.jpa.impl.DatabaseRecordingService;
import ch.schiller.persistence.storage.LocalStorageManager;
import ch.schiller.semaft.base.BootstrapSettingsProvider;
import ch.schiller.semaft.init.InitTestAccess;
import ch.schiller.semaft.init.programdata.ProgramDataInitializer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.persistence.EntityManagerFactory;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

/** The embedded database of a stand-alone station: started, migrated, kept, and its storage cleaned on shutdown. */
class PersistenceInitializerTest {

    @AfterAll
    static void cleanup() throws Exception {
        InitTestAccess.deleteDomains();
    }

    @Test
    void firstStartCreatesTheSchemaAndTheDataOutlivesARestart() throws Exception {
        InitTestAccess.station("CS-104", 1);
        // Program data is started before persistence, here and again for the restart. Both use the
        // same domain name, so the restart opens the same database instead of a fresh one.
        new ProgramDataInitializer(InitTestAccess.DOMAIN_PREFIX + "db").startup();
        ServiceLookup.add(new DatabasePatientService());
        ServiceLookup.add(new DatabaseRecordingService());
        ServiceLookup.add(new LocalStorageManager());

        new PersistenceInitializer().startup();
        Patient patient = new Patient();
        patient.setPatientId("P-4711");
        patient.setLastname("Muster");
        new DatabasePatientService().storePatient(patient);

        // a restart of the same version applies no changelog and finds the patient again
        new ProgramDataInitializer(InitTestAccess.DOMAIN_PREFIX + "db").startup();
        new PersistenceInitializer().startup();
        // Exactly one factory must be registered: the second startup may not leave a duplicate
        // next to the first.
        assertEquals(1, ServiceLookup.lookupAll(EntityManagerFactory.class).size());
        Patient found = new DatabasePatientService().getPatientByPatientID("P-4711");
        assertNotNull(found);
        assertEquals("Muster", found.getLastname());

        // on shutdown a networked station removes stored files no recording refers to
        BootstrapSettingsProvider.NETWORK.set(Boolean.TRUE);
        // The networked flag is set just before shutdown, since only a networked station cleans
        // its storage. createDirectories covers a storage folder that does not exist yet.
        Path storage = Paths.get(System.getProperty("schiller.sema.storagedir"));
        Files.createDirectories(storage);
        // The three "orphan" files share one base name, and one of them is a manifest, so no
        // recording refers to this set.
        Files.writeString(storage.resolve("orphan.pdf"), "pdf");
        Files.writeString(storage.resolve("orphan.manifest"), "m");
        Files.writeString(storage.resolve("orphan.delta1"), "d");
        // This file has no manifest beside it, so it counts as still being written and must
        // survive the cleanup.
        Files.writeString(storage.resolve("unfinished.pdf"), "no manifest yet");
        new PersistenceInitializer().shutdown();

        assertFalse(Files.exists(storage.resolve("orphan.pdf")));
        assertFalse(Files.exists(storage.resolve("orphan.manifest")));
        assertFalse(Files.exists(storage.resolve("orphan.delta1")));
        assertTrue(Files.exists(storage.resolve("unfinished.pdf")));
        // After shutdown the lookup holds no factory at all.
        assertTrue(ServiceLookup.lookupAll(EntityManagerFactory.class).isEmpty());
    }
}
