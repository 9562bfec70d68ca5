/*
 * Runs the program's server-side services against a SemaServerStandIn started on a free loopback
 * port, together with an in-memory station database where a test needs one. serverAt starts the
 * server, sets host, port and network mode in BootstrapSettingsProvider, registers the device info
 * and a fresh ObservableServerConnectionState in ServiceLookup, and refreshes that state once.
 * localStation then builds the station's schema and registers the database, storage, audit and
 * security services. The tests cover the version check, recording upload with locking and export,
 * login with the user copy, the worklist fetch and disabling the window on connection loss.
 * stopServer ends the polling and stops the server after each test.
 */
package ch.schiller.semaft.app.semaserver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.schiller.commons.codec.PasswordUtils;
import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.commons.service.EServiceType;
import ch.schiller.deviceinfo.IDeviceInfo;
import ch.schiller.ecg.fileformat.spi.model.RestingRhythmEcgData;
import ch.schiller.ecg.pdms.model.AuditMessage;
import ch.schiller.ecg.pdms.model.AuditMessageFactory;
import ch.schiller.ecg.pdms.model.ERecordingSyncState;
import ch.schiller.ecg.pdms.model.ERecordingType;
import ch.schiller.ecg.pdms.model.EWorkItemState;
import ch.schiller.ecg.pdms.model.Patient;
import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.ecg.pdms.model.RecordingLock;
import ch.schiller.ecg.pdms.model.Visit;
import ch.schiller.ecg.pdms.model.WorkItem;
import ch.schiller.persistence.database.jpa.impl.DatabaseAuditMessageService;
import ch.schiller.persistence.database.jpa.impl.DatabasePatientService;
import ch.schiller.persistence.database.jpa.impl.DatabaseRecordingService;
import ch.schiller.persistence.database.jpa.impl.DatabaseUserManagementService;
import ch.schiller.persistence.database.jpa.impl.DatabaseVisitService;
import ch.schiller.persistence.database.jpa.impl.DatabaseWorkItemService;
import ch.schiller.persistence.semaserver.SemaServerAuditMessageService;
import ch.schiller.persistence.semaserver.SemaServerExportService;
import ch.schiller.persistence.semaserver.SemaServerRecordingLockService;
import ch.schiller.persistence.semaserver.SemaServerRecordingService;
import ch.schiller.persistence.semaserver.SemaServerStandIn;
import ch.schiller.persistence.semaserver.SemaServerUserManagementService;
import ch.schiller.persistence.semaserver.SemaServerWorkItemService;
import ch.schiller.persistence.semaserver.storage.RemoteStorageManager;
import ch.schiller.persistence.spi.criteria.Query;
import ch.schiller.persistence.storage.LocalStorageManager;
import ch.schiller.security.simple.ISecuritySubject;
import ch.schiller.security.simple.data.AuthenticationInfo;
import ch.schiller.security.simple.data.UsernamePasswordToken;
import ch.schiller.semaft.activity.worklist.recorder.FetchWorkitemService;
import ch.schiller.semaft.app.ConnectionLossManager;
import ch.schiller.semaft.app.DeviceInfo;
import ch.schiller.semaft.app.authentication.UpdateUserSecurityListener;
import ch.schiller.semaft.base.BootstrapSettingsProvider;
import ch.schiller.semaft.base.RemoteDatabaseRealm;
import ch.schiller.semaft.base.services.SyncRecordingTask;
import ch.schiller.semaft.init.semaserver.SemaServerConnectionManager;
import ch.schiller.semaserver.util.ServerConnectionUtil;
import ch.schiller.services.ObservableServerConnectionState;
import ch.schiller.usermanagement.model.Department;
import ch.schiller.usermanagement.model.EUserState;
import ch.schiller.usermanagement.model.Role;
import ch.schiller.usermanagement.model.User;

import java.lang.ref.Reference;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.time.ZonedDateTime;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javafx.application.Platform;
import javafx.scene.layout.StackPane;

import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;

import liquibase.Liquibase;
import liquibase.database.DatabaseFactory;
import liquibase.database.jvm.JdbcConnection;
import liquibase.resource.ClassLoaderResourceAccessor;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The program's remote services, server check and login against the server stand-in started on loopback. */
class SemaServerStandInTest
{
    /**
     * Per-test folder that holds the server's data under server and the station's storage under
     * storage.
     */
    @TempDir
    Path folder;

    /**
     * Set by serverAt; a test that stops the server itself sets it to null, so stopServer does not
     * stop it a second time.
     */
    private SemaServerStandIn server;
    /**
     * The connection state registered in the lookup; stopServer ends its polling.
     */
    private ObservableServerConnectionState state;

    @BeforeAll
    static void fx()
    {
        try {
            // A second startup in the same JVM throws IllegalStateException, which is ignored, so
            // the toolkit is started only once.
            Platform.startup(() -> { });
        } catch (IllegalStateException alreadyStarted) {
            // Toolkit already initialized
        }
        // Keeps the toolkit running when no window is open, so later tests can still use
        // Platform.runLater.
        Platform.setImplicitExit(false);
    }

    /** Starts the stand-in reporting the version and points the program's settings at it, as the network screen does. */
    private void serverAt(long version, IDeviceInfo station) throws Exception
    {
        int port;
        // Binding port 0 lets the OS pick a free port; the socket is closed again so the server
        // can bind to that port.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        server = SemaServerStandIn.start("127.0.0.1", port, folder.resolve("server"), version);
        // Replaces device info left by earlier tests, so the lookup returns the given station.
        ServiceLookup.lookupAll(IDeviceInfo.class).forEach(ServiceLookup::remove);
        ServiceLookup.add(station);
        ServiceLookup.lookupAll(ObservableServerConnectionState.class).forEach(ServiceLookup::remove);
        // A new state for each test, so an earlier test's polling and listeners do not carry over.
        state = new ObservableServerConnectionState();
        ServiceLookup.add(state);
        BootstrapSettingsProvider.SERVER_HOST.set("127.0.0.1");
        BootstrapSettingsProvider.SERVER_PORT.set(port);
        BootstrapSettingsProvider.NETWORK.set(Boolean.TRUE);
        // The manager is created after host, port and network are set, and the single refresh
        // brings the state up to date before the assertions run.
        new SemaServerConnectionManager();
        state.refresh();
    }

    @AfterEach
    void stopServer()
    {
        // Null when the test failed before serverAt assigned it, because JUnit creates a new
        // instance for each test.
        if (state != null) {
            state.stopPolling();
        }
        // Null if the test stopped the server itself or failed before starting it.
        if (server != null) {
            server.stop();
        }
    }

    @Test
    void serverOfTheRequiredVersionIsAvailable() throws Exception
    {
        serverAt(BootstrapSettingsProvider.REQUIRED_SERVER_VERSION, new DeviceInfo());

        // The server is reachable and reports the required version, so the state reports it as
        // available.
        assertTrue(ServerConnectionUtil.isServerReachableAndVersionValid());
        assertFalse(state.serverUnavailableProperty().get());
    }

    @Test
    void serverOfAnOlderVersionIsUnavailable() throws Exception
    {
        // One below the required version: the server still answers, so isServerReachable is true,
        // but the state marks it as unavailable.
        serverAt(BootstrapSettingsProvider.REQUIRED_SERVER_VERSION - 1, new DeviceInfo());

        assertTrue(ServerConnectionUtil.isServerReachable());
        assertTrue(state.serverUnavailableProperty().get());
    }

    @Test
    void unsyncedRecordingIsUploadedThenLockedAndExportedOnTheServer() throws Exception
    {
        serverAt(BootstrapSettingsProvider.REQUIRED_SERVER_VERSION, new DeviceInfo());
        localStation();
        Recording recording = localRecording();

        // Runs the sync once on this thread; localRecording stored the recording as NotSynced.
        new SyncRecordingTask().run();

        // After the upload, the station's copy is gone from the local database.
        assertNull(new DatabaseRecordingService().getRecording(recording.getId()));
        // held by the server as synced, so that a connected station offers Update for it
        assertEquals(ERecordingSyncState.Synced, new SemaServerRecordingService().getRecording(recording.getId()).getSynced());
        List<AuditMessage> audit = new SemaServerAuditMessageService().getAuditMessageList(new Query<>(AuditMessage.class, null));
        // The upload wrote exactly one audit message to the server.
        assertEquals(1, audit.size());

        SemaServerRecordingLockService locks = new SemaServerRecordingLockService();
        // The first lock holds: a second user's lockRecording returns the existing lock of the
        // first user instead of taking it over.
        RecordingLock lock = locks.lockRecording(recording.getId(), "anna", "station-1");
        assertEquals("anna", lock.getUser());
        assertEquals("anna", locks.lockRecording(recording.getId(), "bob", "station-2").getUser());
        // An unlock by a user who does not hold the lock leaves the lock in place; only the
        // holder's unlock clears it.
        locks.unlockRecording(recording.getId(), "bob", "station-2");
        assertNotNull(new SemaServerRecordingService().getRecording(recording.getId()).getLock());
        locks.unlockRecording(recording.getId(), "anna", "station-1");
        assertNull(new SemaServerRecordingService().getRecording(recording.getId()).getLock());

        // The export succeeds and writes a file into a folder named export somewhere below the
        // station's storage folder.
        assertTrue(new SemaServerExportService().exportRecording(recording.getId()));
        try (Stream<Path> files = Files.walk(folder.resolve("storage"))) {
            assertTrue(files.anyMatch(p -> Files.isRegularFile(p) && p.getParent().getFileName().toString().equals("export")));
        }
    }

    @Test
    void serverUserLogsInWithHisPasswordAndIsCopiedToTheStation() throws Exception
    {
        serverAt(BootstrapSettingsProvider.REQUIRED_SERVER_VERSION, new DeviceInfo());
        User anna = new User();
        anna.setUsername("anna");
        // The password is stored encrypted by PasswordUtils, while the tokens below carry plain
        // text, so the login checks plain text against the encrypted value.
        anna.setPassword(PasswordUtils.encryptPassword("secret"));
        anna.setUserState(EUserState.Enabled);
        anna.addRole(new Role("Physician", "reads"), true);
        anna.addDepartment(new Department("CARD", "Cardiology", "CLINIC", "Clinic"), true);
        // Writes the user into the server's user store.
        new SemaServerUserManagementService().updateLocalUser(anna);

        localStation();
        // Registered before the login, so the realm and the listener have both user services
        // available.
        ServiceLookup.add(new DatabaseUserManagementService());
        ServiceLookup.add(new SemaServerUserManagementService());

        // A wrong password gives null rather than an exception.
        assertNull(new RemoteDatabaseRealm().authenticate(new UsernamePasswordToken("anna", "wrong")));
        AuthenticationInfo info = new RemoteDatabaseRealm().authenticate(new UsernamePasswordToken("anna", "secret"));
        assertNotNull(info);
        // The department code comes from the department that was added to the server user.
        assertEquals("CARD", info.getDepartment());
        new UpdateUserSecurityListener().onSuccess(info);
        User local = null;
        // The copy to the station may happen off this thread, so the test polls the local database
        // up to 100 times, 50 ms apart (about five seconds).
        for (int wait = 0; wait < 100 && local == null; wait++) {
            Thread.sleep(50);
            local = new DatabaseUserManagementService().getUserByUsername("anna");
        }
        assertNotNull(local);
    }

    @Test
    void worklistOfTheStationIsFetchedFromTheServerAndLocalCancellationsReachIt() throws Exception
    {
        serverAt(BootstrapSettingsProvider.REQUIRED_SERVER_VERSION, new DeviceInfo());
        localStation();
        // The device id that the fetched work items must match; item 9 belongs to station-2 and
        // must not come back.
        BootstrapSettingsProvider.DEVICE_ID.set("station-1");
        SemaServerWorkItemService serverItems = new SemaServerWorkItemService();
        DatabaseWorkItemService stationItems = new DatabaseWorkItemService();
        // registered as the program does: the station's services ahead of the server's
        ServiceLookup.add(stationItems);
        ServiceLookup.add(serverItems);
        // The server holds items 7 and 8 for this station and item 9 for another station; the
        // station already holds item 8 as cancelled.
        serverItems.storeWorkItemFull(workItem(7L, "station-1"));
        serverItems.storeWorkItemFull(workItem(8L, "station-1"));
        serverItems.storeWorkItemFull(workItem(9L, "station-2"));
        WorkItem cancelled = workItem(8L, "station-1");
        cancelled.setState(EWorkItemState.Canceled);
        stationItems.storeWorkItemFull(cancelled);

        // held by the test while it runs: JavaFX holds a running service only weakly, so a garbage collection would drop
        // it and its handlers would never be called
        FetchWorkitemService service = new FetchWorkitemService();
        // Completed on the FX thread by the service's handlers; the test thread waits on it with a
        // timeout.
        CompletableFuture<List<WorkItem>> fetched = new CompletableFuture<>();
        // The handlers are set and the service is started on the JavaFX application thread, where
        // JavaFX services are run.
        Platform.runLater(() -> {
            service.setOnSucceeded(e -> fetched.complete(service.getValue()));
            service.setOnFailed(e -> fetched.completeExceptionally(service.getException()));
            service.start();
        });

        List<WorkItem> items = fetched.get(30, TimeUnit.SECONDS);
        // Keeps the service strongly reachable up to this point, so it cannot be collected while
        // it runs.
        Reference.reachabilityFence(service);
        // Only item 7 comes back: item 8 was cancelled at the station and item 9 belongs to
        // station-2.
        assertEquals(List.of(7L), items.stream().map(WorkItem::getJobId).collect(Collectors.toList()));
        // The station's cancellation of item 8 was written to the server.
        assertEquals(EWorkItemState.Canceled, serverItems.getWorkItemByJobId(8L).getState());
        // The fetched item was also stored in the station's database.
        assertNotNull(stationItems.getWorkItemByJobId(7L));
    }

    /**
     * Builds a resting ECG work item in state ToRecord for the given job and device.
     */
    private static WorkItem workItem(long jobId, String deviceId)
    {
        WorkItem item = new WorkItem();
        item.setJobId(jobId);
        item.setDeviceId(deviceId);
        item.setState(EWorkItemState.ToRecord);
        item.setRecordingType(ERecordingType.RestingECG);
        return item;
    }

    @Test
    void stoppedServerDisablesTheWindowOfAServerStation() throws Exception
    {
        serverAt(BootstrapSettingsProvider.REQUIRED_SERVER_VERSION, semaStation());
        StackPane root = new StackPane();
        // ConnectionLossManager works on this root; the root starts enabled while the server
        // answers.
        new ConnectionLossManager(root);
        assertFalse(root.isDisabled());

        server.stop();
        // Set to null so that stopServer does not stop the server a second time.
        server = null;
        // Refreshes by hand every 100 ms, up to about ten seconds, until the lost connection
        // disables the root.
        for (int wait = 0; wait < 100 && !root.isDisabled(); wait++) {
            state.refresh();
            Thread.sleep(100);
        }

        assertTrue(root.isDisabled());
    }

    /** The station's local database (the program's changelog, in memory), storage folder, audit and a logged-in user. */
    private void localStation() throws Exception
    {
        // A random name gives each call its own in-memory database, and sql.ignore_case makes
        // HSQLDB create text columns that compare case-insensitively.
        String url = "jdbc:hsqldb:mem:" + UUID.randomUUID() + ";sql.ignore_case=true";
        try (Connection connection = DriverManager.getConnection(url, "SA", "")) {
            // Builds the schema from the program's client changelog in the production context;
            // closing the connection afterwards leaves the in-memory database in place.
            new Liquibase("ch/schiller/persistence/changelog/client/db.client.changelog-master.xml", new ClassLoaderResourceAccessor(),
                    DatabaseFactory.getInstance().findCorrectDatabaseImplementation(new JdbcConnection(connection))).update("production");
        }
        ServiceLookup.lookupAll(EntityManagerFactory.class).forEach(ServiceLookup::remove);
        // Opens the persistence unit on the same URL, so the JPA services see the schema just
        // built.
        ServiceLookup.add(Persistence.createEntityManagerFactory("semaft-pu",
                Map.of("javax.persistence.jdbc.url", url, "javax.persistence.jdbc.user", "SA", "javax.persistence.jdbc.password", "")));
        // Set before the storage managers below are created, so that they use the test's folder.
        System.setProperty(LocalStorageManager.STORAGE_DIR_PROPERTY, folder.resolve("storage").toString());
        // The proxy answers isAuthenticated with true and every other call with null, acting as a
        // logged-in subject.
        for (Object service : new Object[] {new LocalStorageManager(), new DatabasePatientService(), new DatabaseVisitService(),
                new DatabaseWorkItemService(), new DatabaseRecordingService(), new DatabaseAuditMessageService(), new RemoteStorageManager(),
                new SemaServerRecordingService(), new SemaServerAuditMessageService(),
                new AuditMessageFactory(() -> "station-1", () -> "anna"),
                Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {ISecuritySubject.class},
                        (proxy, method, args) -> method.getName().equals("isAuthenticated") ? true : null)}) {
            // Removes earlier instances of the same class before adding, so each lookup finds this
            // test's service.
            ServiceLookup.lookupAll(service.getClass()).forEach(ServiceLookup::remove);
            ServiceLookup.add(service);
        }
    }

    /**
     * Stores a patient with one visit and an unsynced resting ECG recording in the station's
     * database; localStation must run first.
     */
    private static Recording localRecording() throws Exception
    {
        Patient patient = new Patient();
        patient.setPatientId("P-1");
        patient.setLastname("Muster");
        Visit visit = new Visit();
        visit.setVisitId("V-1");
        visit.setPatient(patient);
        patient.addVisit(visit);
        new DatabasePatientService().storePatient(patient);
        new DatabaseVisitService().storeVisit(visit);
        Recording recording = new Recording();
        recording.setRecordingType(ERecordingType.RestingECG);
        recording.setStartTime(ZonedDateTime.now());
        recording.setVisit(visit);
        recording.setSynced(ERecordingSyncState.NotSynced);
        // Stored with empty ECG data; the tests read the recording's id afterwards.
        new DatabaseRecordingService().storeRecording(recording, new RestingRhythmEcgData());
        return recording;
    }

    /** A station in server mode. */
    private static IDeviceInfo semaStation()
    {
        // The proxy returns a fixed device model and the id station-1, and null for every other
        // call.
        return (IDeviceInfo) Proxy.newProxyInstance(SemaServerStandInTest.class.getClassLoader(), new Class<?>[] {IDeviceInfo.class},
                (proxy, method, args) -> method.getName().equals("getDeviceModel") ? "SEMA"
                        : method.getName().equals("getDeviceId") ? "station-1" : null);
    }
}
