/*
 * Runs a networked station against a second, unregistered database that plays the server. It
 * checks two server-facing jobs: syncing unsynced recordings, and cleaning up local users, roles
 * and departments. Before each test, local JPA services and Remote-typed copies are registered in
 * ServiceLookup, along with stubs for the login, the server connection and the audit message
 * factory, and the network flag is switched on. The remote database services override only the
 * service type and the entity manager factory; the remote LocalStorageManager overrides only the
 * type, so it uses the same storage folder. The sync tests store a recording locally, run
 * SyncRecordingService or SyncRecordingTask, and check where the recording and patient end up.
 */
package ch.schiller.semaft.base.services;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.commons.service.EServiceType;
import ch.schiller.ecg.fileformat.spi.model.RestingRhythmEcgData;
import ch.schiller.ecg.pdms.model.AuditMessage;
import ch.schiller.ecg.pdms.model.AuditMessageFactory;
import ch.schiller.ecg.pdms.model.ERecordingSyncState;
import ch.schiller.ecg.pdms.model.ERecordingType;
import ch.schiller.ecg.pdms.model.Patient;
import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.ecg.pdms.model.Visit;
import ch.schiller.persistence.database.jpa.impl.DatabaseAuditMessageService;
import ch.schiller.persistence.database.jpa.impl.DatabaseDepartmentService;
import ch.schiller.persistence.database.jpa.impl.DatabasePatientService;
import ch.schiller.persistence.database.jpa.impl.DatabaseRecordingService;
import ch.schiller.persistence.database.jpa.impl.DatabaseRoleService;
import ch.schiller.persistence.database.jpa.impl.DatabaseSettingsService;
import ch.schiller.persistence.database.jpa.impl.DatabaseUserManagementService;
import ch.schiller.persistence.database.jpa.impl.DatabaseVisitService;
import ch.schiller.persistence.database.jpa.impl.DatabaseWorkItemService;
import ch.schiller.persistence.spi.criteria.Query;
import ch.schiller.persistence.storage.LocalStorageManager;
import ch.schiller.security.simple.ISecuritySubject;
import ch.schiller.semaft.base.BaseTestAccess;
import ch.schiller.semaft.base.BootstrapSettingsProvider;
import ch.schiller.semaserver.util.IServerConnection;
import ch.schiller.semaserver.util.ServerConnectionConfig;
import ch.schiller.services.ObservableServerConnectionState;
import ch.schiller.usermanagement.model.Department;
import ch.schiller.usermanagement.model.EUserState;
import ch.schiller.usermanagement.model.Role;
import ch.schiller.usermanagement.model.User;

import java.lang.reflect.Proxy;
import java.nio.file.Path;
import java.time.ZonedDateTime;
import java.util.List;
import java.util.stream.Collectors;

import javax.persistence.EntityManagerFactory;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A networked stand-alone station hands its recordings to the server and forgets users the server no longer knows. */
class SyncAndCleanupTest {
    /**
     * The server's database; the Remote overrides return it as their entity manager factory, so
     * their reads and writes go there instead of to the station database.
     */
    private EntityManagerFactory server;

    @TempDir
    Path storage;

    /**
     * Runs before every test, so the lookup is refilled each time; the removal loops below keep
     * those refills from piling up.
     */
    @BeforeEach
    void networkedStation() throws Exception {
        BaseTestAccess.startFx();
        BaseTestAccess.station("CS-104");
        BaseTestAccess.grant();
        BaseTestAccess.database();
        server = BaseTestAccess.unregisteredDatabase();
        // The storage folder property is set before the storage managers in the array are created
        // and registered.
        System.setProperty(LocalStorageManager.STORAGE_DIR_PROPERTY, storage.toString());
        for (Object service : new Object[] {new DatabasePatientService(), new DatabaseVisitService(), new DatabaseRecordingService(),
                new DatabaseWorkItemService(), new LocalStorageManager(), new DatabaseUserManagementService(), new DatabaseRoleService(),
                new DatabaseDepartmentService(), new DatabaseSettingsService(), new AuditMessageFactory(() -> "station-1", () -> "anna"),
                new ObservableServerConnectionState(), serverConnection(), authenticated(),
                new DatabaseRecordingService() {
                    // Marks this instance as the Remote recording service, the one found by
                    // lookupService(IRecordingService.class, EServiceType.Remote) in the tests.
                    public EServiceType getServiceType() { return EServiceType.Remote; }
                    protected EntityManagerFactory getEntityManagerFactory() { return server; }
                },
                new DatabaseAuditMessageService() {
                    public EServiceType getServiceType() { return EServiceType.Remote; }
                    protected EntityManagerFactory getEntityManagerFactory() { return server; }
                },
                new DatabaseUserManagementService() {
                    public EServiceType getServiceType() { return EServiceType.Remote; }
                    protected EntityManagerFactory getEntityManagerFactory() { return server; }
                },
                // the server's file store, seen through the same storage folder
                new LocalStorageManager() {
                    public EServiceType getServiceType() { return EServiceType.Remote; }
                }}) {
            // Walks the concrete class and every superclass below Object, removing registered
            // services of exactly the same concrete class. Each anonymous subclass is a class of
            // its own, so only instances left by an earlier run of this setup are dropped, never
            // their local counterparts.
            for (Class<?> type = service.getClass(); type != Object.class; type = type.getSuperclass()) {
                ServiceLookup.lookupAll(type).stream().filter(old -> old.getClass() == service.getClass()).forEach(ServiceLookup::remove);
            }
            // Also searches by the interfaces the concrete class declares itself, which covers
            // services known only through an interface, such as the ISecuritySubject proxy and the
            // IServerConnection stub.
            for (Class<?> type : service.getClass().getInterfaces()) {
                ServiceLookup.lookupAll(type).stream().filter(old -> old.getClass() == service.getClass()).forEach(ServiceLookup::remove);
            }
            ServiceLookup.add(service);
        }
        // The network flag is switched on only after every service and stub is registered, and the
        // connection state is refreshed after that.
        BootstrapSettingsProvider.NETWORK.set(Boolean.TRUE);
        ServiceLookup.lookup(ObservableServerConnectionState.class).refresh();
    }

    /**
     * Stores an unsynced recording locally, starts the sync service, and waits until its patient
     * is gone from the station database.
     */
    @Test
    void unsyncedRecordingMovesToTheServerAndLeavesTheStation() throws Exception {
        Recording recording = storeUnsyncedRecording("P-9", "V-9");
        // The Remote recording service registered in setup, reading the server database.
        DatabaseRecordingService remote = (DatabaseRecordingService) ServiceLookup.lookupService(
                ch.schiller.persistence.spi.IRecordingService.class, EServiceType.Remote);

        SyncRecordingService.startup();
        // Polls every 50 ms for at most 200 rounds (about 10 seconds), ending early once the
        // station no longer finds patient P-9; the asserts below then check the rest.
        for (int wait = 0; wait < 200 && new DatabasePatientService().getPatientByPatientID("P-9") != null; wait++) {
            Thread.sleep(50);
        }

        assertNull(new DatabaseRecordingService().getRecording(recording.getId()));
        assertNull(new DatabasePatientService().getPatientByPatientID("P-9"));
        // The same id is looked up on both sides: gone locally, present on the server.
        assertNotNull(remote.getRecording(recording.getId()));
        List<AuditMessage> serverAudit = ((DatabaseAuditMessageService) ServiceLookup.lookupService(
                ch.schiller.persistence.spi.IAuditMessageService.class, EServiceType.Remote)).getAuditMessageList(new Query<>(AuditMessage.class, null));
        // The server holds exactly one audit message after this single sync.
        assertEquals(1, serverAudit.size());
    }

    /**
     * Swaps the server's audit service for one whose storeAuditMessage throws, runs one sync pass,
     * and checks that the recording still moved.
     */
    @Test
    void recordingStoredOnTheServerLeavesTheStationThoughItsAuditMessageIsRefused() throws Exception {
        Recording recording = storeUnsyncedRecording("P-10", "V-10");
        Object serverAudit = ServiceLookup.lookupService(ch.schiller.persistence.spi.IAuditMessageService.class, EServiceType.Remote);
        // Only the type and the store method are overridden; the throw makes every audit write
        // through this service fail.
        Object refusingAudit = new DatabaseAuditMessageService() {
            public EServiceType getServiceType() { return EServiceType.Remote; }
            public void storeAuditMessage(AuditMessage message) { throw new IllegalStateException("audit message refused"); }
        };
        ServiceLookup.remove(serverAudit);
        // Removed and added by instance, so exactly this refusing service stands in the lookup
        // during the run.
        ServiceLookup.add(refusingAudit);
        try {
            // The task runs on the test thread, so it has finished when run returns and no polling
            // is needed.
            new SyncRecordingTask().run();
        } finally {
            // Restored in finally, so the shared lookup holds the real server audit service again
            // even if the run throws.
            ServiceLookup.remove(refusingAudit);
            ServiceLookup.add(serverAudit);
        }

        assertNotNull(((DatabaseRecordingService) ServiceLookup.lookupService(
                ch.schiller.persistence.spi.IRecordingService.class, EServiceType.Remote)).getRecording(recording.getId()));
        assertNull(new DatabaseRecordingService().getRecording(recording.getId()));
    }

    /**
     * Stores a patient, a visit and a NotSynced recording in the station database, and returns the
     * recording so tests can look it up by id.
     */
    private static Recording storeUnsyncedRecording(String patientId, String visitId) throws Exception {
        Patient patient = new Patient();
        patient.setPatientId(patientId);
        patient.setLastname("Muster");
        Visit visit = new Visit();
        visit.setVisitId(visitId);
        visit.setPatient(patient);
        // The link is set on both sides: the visit names its patient and the patient lists the
        // visit.
        patient.addVisit(visit);
        // The patient is stored before the visit that refers to it.
        new DatabasePatientService().storePatient(patient);
        new DatabaseVisitService().storeVisit(visit);
        Recording recording = new Recording();
        // Any recording type will do; the first constant is used.
        recording.setRecordingType(ERecordingType.values()[0]);
        recording.setStartTime(ZonedDateTime.now());
        recording.setVisit(visit);
        recording.setSynced(ERecordingSyncState.NotSynced);
        // The recording is stored with an empty resting rhythm data object.
        new DatabaseRecordingService().storeRecording(recording, new RestingRhythmEcgData());
        return recording;
    }

    /**
     * anna exists locally and on the server, bob only locally; after cleanup, bob, his Temp role
     * and his TEMP department must be gone from the station.
     */
    @Test
    void usersTheServerNoLongerKnowsLeaveTheStationWithTheirRolesAndDepartments() {
        DatabaseUserManagementService local = ServiceLookup.lookup(DatabaseUserManagementService.class);
        DatabaseUserManagementService remote = (DatabaseUserManagementService) ServiceLookup.lookupService(
                ch.schiller.persistence.spi.IUserManagementService.class, EServiceType.Remote);
        // The same User object is written to both databases, so the server knows anna with the
        // same role and department.
        User anna = user("anna", new Role("Physician", "reads"), new Department("CARD", "Cardiology", "CLINIC", "Clinic"));
        local.updateLocalUser(anna);
        remote.updateLocalUser(anna);
        local.updateLocalUser(user("bob", new Role("Temp", "gone"), new Department("TEMP", "Temporary", "CLINIC", "Clinic")));

        DatabaseCleanupService cleanup = new DatabaseCleanupService();
        // Called in the order users, roles, departments; the Temp role and TEMP department belong
        // only to bob.
        cleanup.cleanupUsers();
        cleanup.cleanupRoles();
        cleanup.cleanupDepartments();

        // the shipped admin, in its Administrator role and the default department, is known to the server too
        assertEquals(List.of("admin", "anna"), local.getAllUsers().stream().map(User::getUsername).collect(Collectors.toList()));
        // Lists are compared with equals, so their order counts as well as their content.
        assertEquals(List.of("Administrator", "Physician"), new DatabaseRoleService().getAllRoles().stream().map(Role::getName).collect(Collectors.toList()));
        assertEquals(List.of("", "CARD"), new DatabaseDepartmentService().getAllDepartments().stream().map(Department::getIdent).collect(Collectors.toList()));
    }

    /**
     * Builds an enabled user with a placeholder password and the given role and department, each
     * added with true as the second argument.
     */
    private static User user(String name, Role role, Department department) {
        User user = new User();
        user.setUsername(name);
        user.setPassword("hash");
        user.setUserState(EUserState.Enabled);
        user.addRole(role, true);
        user.addDepartment(department, true);
        return user;
    }

    /** The station's login: a user is logged in. */
    private static ISecuritySubject authenticated() {
        // A dynamic proxy: isAuthenticated answers true, and every other method answers null.
        return (ISecuritySubject) Proxy.newProxyInstance(SyncAndCleanupTest.class.getClassLoader(), new Class<?>[] {ISecuritySubject.class},
                (proxy, method, args) -> method.getName().equals("isAuthenticated") ? true : null);
    }

    /** The server answers with the required version. */
    private static IServerConnection serverConnection() {
        // A stub connection that always reports the server reachable at exactly the required
        // version; its config is only held in a field and handed back.
        return new IServerConnection() {
            private ServerConnectionConfig config = new ServerConnectionConfig();

            public ServerConnectionConfig getServerConnectionConfig() { return config; }
            public void setServerConnectionConfig(ServerConnectionConfig config) { this.config = config; }
            public boolean isServerReachable() { return true; }
            public long getServerVersion() { return BootstrapSettingsProvider.REQUIRED_SERVER_VERSION; }
            public void close() { }
        };
    }
}
