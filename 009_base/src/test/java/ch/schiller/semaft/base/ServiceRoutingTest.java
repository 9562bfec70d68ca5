/*
 * Checks which patient service SemaFTServiceLocator hands out on a networked station, depending on
 * whether the simulated server answers. A local DatabasePatientService uses the registered station
 * database, and a remote one uses a second, unregistered database that stands in for the server.
 * The fake IServerConnection reads the serverAnswers field, and the test fetches the service again
 * after each change. It expects local-only reads and writes while the server is away, merged reads
 * with writes to the server while it answers, and the plain local service without network.
 */
package ch.schiller.semaft.base;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.commons.service.EServiceType;
import ch.schiller.ecg.pdms.model.Patient;
import ch.schiller.ecg.pdms.model.SimplePatient;
import ch.schiller.persistence.database.jpa.impl.DatabasePatientService;
import ch.schiller.persistence.spi.IPatientService;
import ch.schiller.persistence.spi.criteria.Query;
import ch.schiller.semaserver.util.IServerConnection;
import ch.schiller.semaserver.util.ServerConnectionConfig;
import ch.schiller.services.ObservableServerConnectionState;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.persistence.EntityManagerFactory;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** A networked stand-alone station reads from the server and its own database, and writes where the server state says. */
class ServiceRoutingTest {
    /**
     * Registered during the test and removed in cleanup, so it is a field that both methods reach.
     */
    private final ObservableServerConnectionState state = new ObservableServerConnectionState();
    /**
     * Read live by the fake connection, so flipping it changes what the station sees without
     * registering anything again.
     */
    private boolean serverAnswers;

    @AfterEach
    void cleanup() {
        // Removes everything the test registered, so later tests in the same JVM do not find these
        // services through the shared lookup.
        ServiceLookup.lookupAll(IPatientService.class).forEach(ServiceLookup::remove);
        ServiceLookup.lookupAll(IServerConnection.class).forEach(ServiceLookup::remove);
        ServiceLookup.remove(state);
    }

    @Test
    void patientsAreMergedWhileTheServerAnswersAndLocalOnlyWhileItDoesNot() throws Exception {
        BaseTestAccess.station("CS-104");
        BaseTestAccess.database();
        EntityManagerFactory serverDatabase = BaseTestAccess.unregisteredDatabase();
        ServiceLookup.add(new DatabasePatientService());
        // Reports itself as Remote and reads the server database, so the remote service and the
        // local one keep separate data.
        ServiceLookup.add(new DatabasePatientService() {
            @Override
            public EServiceType getServiceType() {
                return EServiceType.Remote;
            }

            @Override
            protected EntityManagerFactory getEntityManagerFactory() {
                return serverDatabase;
            }
        });
        ServiceLookup.add(state);
        ServiceLookup.add(connection());
        BootstrapSettingsProvider.NETWORK.set(Boolean.TRUE);
        // S-1 is written straight to the server database before routing is checked, so only the
        // server holds it.
        ServiceLookup.lookupService(IPatientService.class, EServiceType.Remote).storePatient(patient("S-1", "Server"));

        // the server is away: the new patient goes to the station's own database
        serverAnswers = false;
        IPatientService patients = SemaFTServiceLocator.getService(IPatientService.class);
        // While the server does not answer, the locator returns a System-typed service, and that
        // service's writes and reads use only the station database.
        assertEquals(EServiceType.System, patients.getServiceType());
        patients.storePatient(patient("L-1", "Local"));
        assertEquals(List.of("Local"), names(patients.getSimplePatientList(new Query<>(Patient.class, null))));
        assertNull(patients.getPatientByPatientID("S-1"));

        // the server is back: both lists, the server's first, and new patients go to the server
        serverAnswers = true;
        patients = SemaFTServiceLocator.getService(IPatientService.class);
        patients.storePatient(patient("S-2", "Server2"));
        List<String> merged = names(patients.getSimplePatientList(new Query<>(Patient.class, null)));
        // The two server patients must come first; only their set is compared, so their order
        // between each other does not matter.
        assertEquals(Set.of("Server", "Server2"), Set.copyOf(merged.subList(0, 2)));
        assertEquals(List.of("Local"), merged.subList(2, merged.size()));
        assertNotNull(patients.getPatientByPatientID("S-1"));
        // The count also spans both databases: Server, Server2 and Local make 3.
        assertEquals(3, patients.getNumberOfObjects(new Query<>(Patient.class, null)));
        // S-2 went only to the server, so the station's own service must not find it.
        assertNull(ServiceLookup.lookupService(IPatientService.class, EServiceType.Local).getPatientByPatientID("S-2"));

        // without network the station's own service is used as it is
        BootstrapSettingsProvider.NETWORK.set(Boolean.FALSE);
        // With network off, the locator returns the registered local service itself, not a
        // wrapper.
        assertSame(ServiceLookup.lookupService(IPatientService.class, EServiceType.Local), SemaFTServiceLocator.getService(IPatientService.class));
        assertTrue(SemaFTServiceLocator.getService(IPatientService.class) instanceof DatabasePatientService);
    }

    private static Patient patient(String patientId, String lastname) {
        Patient patient = new Patient();
        patient.setPatientId(patientId);
        patient.setLastname(lastname);
        return patient;
    }

    private static List<String> names(List<SimplePatient> patients) {
        return patients.stream().map(SimplePatient::getLastname).collect(Collectors.toList());
    }

    /** The server connection as seen from the station: it answers, with the required version, only while serverAnswers is set. */
    private IServerConnection connection() {
        return new IServerConnection() {
            private ServerConnectionConfig config = new ServerConnectionConfig();

            public ServerConnectionConfig getServerConnectionConfig() { return config; }
            public void setServerConnectionConfig(ServerConnectionConfig config) { this.config = config; }
            public boolean isServerReachable() { return serverAnswers; }
            // A version of -1 while the server does not answer; only REQUIRED_SERVER_VERSION is
            // given while it answers.
            public long getServerVersion() { return serverAnswers ? BootstrapSettingsProvider.REQUIRED_SERVER_VERSION : -1; }
            public void close() { }
        };
    }
}
