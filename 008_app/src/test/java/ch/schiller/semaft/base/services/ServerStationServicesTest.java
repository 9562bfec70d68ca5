/*
 * Runs the station's background services, its header, user cleanup and the worklist manager's
 * cancel action against a SemaServerStandIn on a free loopback port. station starts the server and
 * sets host, port and network mode. It then builds an in-memory database from the client changelog
 * and registers the database, server, storage, audit, security and license services in
 * ServiceLookup, before it creates the connection manager and refreshes the state once. Tests that
 * wait on background work poll with await, while FX work runs through Platform.runLater and is
 * awaited with a CompletableFuture. stopServer ends the polling, stops the server and clears the
 * license key.
 */
package ch.schiller.semaft.base.services;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.deviceinfo.IDeviceInfo;
import ch.schiller.ecg.fileformat.spi.model.RestingRhythmEcgData;
import ch.schiller.ecg.pdms.model.AuditMessage;
import ch.schiller.ecg.pdms.model.AuditMessageFactory;
import ch.schiller.ecg.pdms.model.ERecordingSyncState;
import ch.schiller.ecg.pdms.model.ERecordingType;
import ch.schiller.ecg.pdms.model.EWorkItemState;
import ch.schiller.ecg.pdms.model.Patient;
import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.ecg.pdms.model.Visit;
import ch.schiller.ecg.pdms.model.WorkItem;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.persistence.database.jpa.impl.DatabaseAuditMessageService;
import ch.schiller.persistence.database.jpa.impl.DatabaseDepartmentService;
import ch.schiller.persistence.database.jpa.impl.DatabasePatientService;
import ch.schiller.persistence.database.jpa.impl.DatabaseRecordingService;
import ch.schiller.persistence.database.jpa.impl.DatabaseRoleService;
import ch.schiller.persistence.database.jpa.impl.DatabaseSettingsService;
import ch.schiller.persistence.database.jpa.impl.DatabaseUserManagementService;
import ch.schiller.persistence.database.jpa.impl.DatabaseVisitService;
import ch.schiller.persistence.semaserver.SemaServerAuditMessageService;
import ch.schiller.persistence.semaserver.SemaServerRecordingService;
import ch.schiller.persistence.semaserver.SemaServerStandIn;
import ch.schiller.persistence.semaserver.SemaServerUserManagementService;
import ch.schiller.persistence.semaserver.SemaServerWorkItemService;
import ch.schiller.persistence.semaserver.storage.RemoteStorageManager;
import ch.schiller.persistence.spi.ILicenseService;
import ch.schiller.persistence.spi.criteria.Query;
import ch.schiller.persistence.storage.LocalStorageManager;
import ch.schiller.security.simple.ISecuritySubject;
import ch.schiller.semaft.activity.worklist.manager.ChangeWorkitemStateAction;
import ch.schiller.semaft.app.DeviceInfo;
import ch.schiller.semaft.app.initialisation.ServiceInitializer;
import ch.schiller.semaft.base.BootstrapSettingsProvider;
import ch.schiller.semaft.init.semaserver.SemaServerConnectionManager;
import ch.schiller.services.KeepAliveService;
import ch.schiller.services.ObservableServerConnectionState;
import ch.schiller.settings.regional.ECountry;
import ch.schiller.settings.regional.ELanguage;
import ch.schiller.ui.header.NetworkInfo;
import ch.schiller.usermanagement.model.EUserState;
import ch.schiller.usermanagement.model.User;

import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javafx.application.Platform;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.scene.control.Button;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Label;
import javafx.stage.Window;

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

/** The station's background services and the worklist manager against the server stand-in started on loopback. */
class ServerStationServicesTest
{
    /**
     * Holds the server's data and the station's storage for one test.
     */
    @TempDir
    Path folder;

    /**
     * Set by station; a test that stops the server itself sets it to null.
     */
    private SemaServerStandIn server;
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
        // Keeps the toolkit alive without open windows, so later tests can still post to the FX
        // thread.
        Platform.setImplicitExit(false);
    }

    @AfterEach
    void stopServer()
    {
        if (state != null) {
            state.stopPolling();
        }
        if (server != null) {
            server.stop();
        }
        // The license key is a static setting; clearing it keeps one test's value from reaching
        // the next.
        BootstrapSettingsProvider.LICENSE_KEY.set(null);
    }

    @Test
    void startedServicesResetADelayedRecordingSoThatItReachesTheServer() throws Exception
    {
        station(new DeviceInfo());
        // A recording two days in the past, marked SyncDelayed, for the started services to deal
        // with.
        Recording recording = localRecording(ERecordingSyncState.SyncDelayed, ZonedDateTime.now().minusDays(2));
        // startup and then postInit, in the order the program starts its services.
        ServiceInitializer initializer = new ServiceInitializer();
        initializer.startup();
        initializer.postInit();
        // the init screens complete the station's settings; the key is only entered here, its check is elsewhere
        BootstrapSettingsProvider.DEVICE_ID.set("station-1");
        BootstrapSettingsProvider.LANGUAGE.set(ELanguage.values()[0]);
        BootstrapSettingsProvider.COUNTRY.set(ECountry.values()[0]);
        BootstrapSettingsProvider.LICENSE_KEY.set("entered");
        // With device id, language, country and key set, the station counts as initialized.
        assertTrue(BootstrapSettingsProvider.CLIENT_INITIALIZED.get());

        // The startup registered the keep-alive service in the lookup.
        assertNotNull(ServiceLookup.lookup(KeepAliveService.class));
        // reset to NotSynced by the check, then uploaded by the sync, whichever of the two has run
        await(() -> {
            Recording local = new DatabaseRecordingService().getRecording(recording.getId());
            // Either the local copy is gone and the server has it, or it is still local and back
            // to NotSynced.
            return local == null ? new SemaServerRecordingService().getRecording(recording.getId()) != null
                    : local.getSynced() == ERecordingSyncState.NotSynced;
        });
    }

    /** The header of a networked station shows the server connection as the program polls it: up, then down once the server stops. */
    @Test
    void headerShowsWhetherTheServerIsReachable() throws Exception
    {
        station(new DeviceInfo());
        // The header label is found by its id; the test polls because the text changes as the
        // polled state changes.
        Label network = (Label) new NetworkInfo().lookup("#NetworkInfoLabel");
        // A reachable server shows the network glyph alone.
        await(() -> ESchillerIcon.NETWORK.getGlyph().equals(network.getText()));

        server.stop();
        server = null;

        // checked again as the program's polling does, until the stopped server no longer answers
        await(() -> {
            state.refresh();
            // Each try refreshes the state first; an unreachable server shows the network glyph
            // followed by the times glyph.
            return (ESchillerIcon.NETWORK.getGlyph() + ESchillerIcon.TIMES.getGlyph()).equals(network.getText());
        });
    }

    @Test
    void usersTheServerNoLongerKnowsAreRemovedFromTheStation() throws Exception
    {
        station(new DeviceInfo());
        // The server knows only the first user, while the station holds both.
        new SemaServerUserManagementService().updateLocalUser(user("anna"));
        DatabaseUserManagementService local = new DatabaseUserManagementService();
        local.updateLocalUser(user("anna"));
        local.updateLocalUser(user("bob"));

        // The cleanup keeps the user the server still has and deletes the other one.
        new DatabaseCleanupService().cleanupUsers();

        assertNotNull(local.getUserByUsername("anna"));
        assertNull(local.getUserByUsername("bob"));
    }

    @Test
    void worklistManagerCancelsAServerWorkItemOfAServerStation() throws Exception
    {
        // The device info proxy returns a fixed model and the id station-1, and null for any other
        // call.
        station((IDeviceInfo) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {IDeviceInfo.class},
                (proxy, method, args) -> method.getName().equals("getDeviceModel") ? "SEMA"
                        : method.getName().equals("getDeviceId") ? "station-1" : null));
        SemaServerWorkItemService serverItems = new SemaServerWorkItemService();
        WorkItem item = new WorkItem();
        item.setJobId(11L);
        item.setDeviceId("station-1");
        item.setState(EWorkItemState.ToRecord);
        item.setRecordingType(ERecordingType.RestingECG);
        serverItems.storeWorkItemFull(item);
        // The list the manager shows, with the single server work item; the cancel action removes
        // the item from it.
        ObservableList<WorkItem> shown = FXCollections.observableArrayList(serverItems.getWorkItemByJobId(11L));

        CompletableFuture<Void> done = new CompletableFuture<>();
        // The action and its dialog run on the JavaFX thread; an exception is handed back through
        // the future.
        Platform.runLater(() -> {
            try {
                ChangeWorkitemStateAction cancel = ChangeWorkitemStateAction.createCancelAction(shown);
                cancel.selectedWorkitemProperty().set(shown.get(0));
                // Queued before handle, so the search for the dialog is already waiting when
                // handle opens it.
                answerYes();
                cancel.handle(new ActionEvent());
                done.complete(null);
            } catch (RuntimeException ex) {
                done.completeExceptionally(ex);
            }
        });
        // Waits up to 30 seconds for handle to return or throw.
        done.get(30, TimeUnit.SECONDS);

        // The cancellation reached the server, the item left the shown list, and one audit message
        // was stored on the server.
        assertEquals(EWorkItemState.Canceled, serverItems.getWorkItemByJobId(11L).getState());
        assertTrue(shown.isEmpty());
        List<AuditMessage> audit = new SemaServerAuditMessageService().getAuditMessageList(new Query<>(AuditMessage.class, null));
        assertEquals(1, audit.size());
    }

    /** Presses YES in the confirmation dialog as soon as it shows. */
    private static void answerYes()
    {
        // Runs on the FX thread; if no window shows a DialogPane with a YesButton yet, it queues
        // itself again, so it keeps retrying without limit until the dialog appears.
        Platform.runLater(() -> {
            for (Window window : Window.getWindows()) {
                if (window.getScene() != null && window.getScene().getRoot() instanceof DialogPane
                        && window.getScene().getRoot().lookup("#YesButton") instanceof Button) {
                    ((Button) window.getScene().getRoot().lookup("#YesButton")).fire();
                    // Fires only the first matching dialog and stops searching.
                    return;
                }
            }
            answerYes();
        });
    }

    private static void await(BooleanSupplier condition) throws InterruptedException
    {
        // Checks up to 200 times, 100 ms apart (about 20 seconds), then asserts once more, so a
        // timeout fails the test.
        for (int wait = 0; wait < 200 && !condition.getAsBoolean(); wait++) {
            Thread.sleep(100);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * An enabled user with only the username set.
     */
    private static User user(String name)
    {
        User user = new User();
        user.setUsername(name);
        user.setUserState(EUserState.Enabled);
        return user;
    }

    /**
     * Starts the stand-in, points the settings at it as the network screen does, and gives the station its local database
     * (the program's changelog, in memory), storage, audit, a logged-in user and the worklist option.
     */
    private void station(IDeviceInfo station) throws Exception
    {
        int port;
        // Binding port 0 lets the OS pick a free port; the socket is closed again so the server
        // can bind to that port.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        server = SemaServerStandIn.start("127.0.0.1", port, folder.resolve("server"), BootstrapSettingsProvider.REQUIRED_SERVER_VERSION);
        BootstrapSettingsProvider.SERVER_HOST.set("127.0.0.1");
        BootstrapSettingsProvider.SERVER_PORT.set(port);
        BootstrapSettingsProvider.NETWORK.set(Boolean.TRUE);
        // A random name gives each test its own in-memory database, and sql.ignore_case makes text
        // columns compare case-insensitively.
        String url = "jdbc:hsqldb:mem:" + UUID.randomUUID() + ";sql.ignore_case=true";
        try (Connection connection = DriverManager.getConnection(url, "SA", "")) {
            // Builds the schema from the client changelog in the production context; the in-memory
            // database outlives the closed connection.
            new Liquibase("ch/schiller/persistence/changelog/client/db.client.changelog-master.xml", new ClassLoaderResourceAccessor(),
                    DatabaseFactory.getInstance().findCorrectDatabaseImplementation(new JdbcConnection(connection))).update("production");
        }
        ServiceLookup.lookupAll(EntityManagerFactory.class).forEach(ServiceLookup::remove);
        // Opens the persistence unit on the same URL, so the JPA services use the schema just
        // built.
        ServiceLookup.add(Persistence.createEntityManagerFactory("semaft-pu",
                Map.of("javax.persistence.jdbc.url", url, "javax.persistence.jdbc.user", "SA", "javax.persistence.jdbc.password", "")));
        // Set before the storage managers in the list below are created, so that they use the
        // test's folder.
        System.setProperty(LocalStorageManager.STORAGE_DIR_PROPERTY, folder.resolve("storage").toString());
        // The same instance is registered below, so the test's state and the one in the lookup are
        // the same object.
        state = new ObservableServerConnectionState();
        // The security proxy answers isAuthenticated with true; the license proxy answers
        // hasOption with true and optionProperty with a true property, and null for all else.
        for (Object service : new Object[] {station, state, new LocalStorageManager(), new DatabaseRecordingService(),
                new DatabaseAuditMessageService(), new DatabaseUserManagementService(), new DatabaseRoleService(),
                new DatabaseDepartmentService(), new DatabaseSettingsService(), new RemoteStorageManager(), new SemaServerRecordingService(),
                new SemaServerAuditMessageService(), new SemaServerUserManagementService(), new SemaServerWorkItemService(),
                new AuditMessageFactory(() -> "station-1", () -> "anna"),
                Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {ISecuritySubject.class},
                        (proxy, method, args) -> method.getName().equals("isAuthenticated") ? true : null),
                Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {ILicenseService.class},
                        (proxy, method, args) -> method.getName().equals("hasOption") ? true
                                : method.getName().equals("optionProperty") ? new SimpleBooleanProperty(true) : null)}) {
            // Collects earlier registrations under the service's own class and under each listed
            // interface the service implements; the proxies are matched by interface because their
            // classes are generated.
            List<Object> replaced = new ArrayList<>();
            for (Class<?> type : new Class<?>[] {service.getClass(), IDeviceInfo.class, ObservableServerConnectionState.class,
                    ISecuritySubject.class, ILicenseService.class}) {
                if (type.isInstance(service)) {
                    replaced.addAll(ServiceLookup.lookupAll(type));
                }
            }
            // added before the old ones leave, so that listeners on the lookup always find one
            ServiceLookup.add(service);
            replaced.forEach(ServiceLookup::remove);
        }
        // Created after every service is registered and the settings point at the server; the
        // refresh then brings the state up to date once.
        new SemaServerConnectionManager();
        state.refresh();
    }

    private static Recording localRecording(ERecordingSyncState synced, ZonedDateTime start) throws Exception
    {
        Patient patient = new Patient();
        // Random patient and visit ids keep every stored patient and visit distinct.
        patient.setPatientId("P-" + UUID.randomUUID());
        patient.setLastname("Muster");
        Visit visit = new Visit();
        visit.setVisitId("V-" + UUID.randomUUID());
        visit.setPatient(patient);
        patient.addVisit(visit);
        new DatabasePatientService().storePatient(patient);
        new DatabaseVisitService().storeVisit(visit);
        Recording recording = new Recording();
        recording.setRecordingType(ERecordingType.RestingECG);
        recording.setStartTime(start);
        recording.setVisit(visit);
        recording.setSynced(synced);
        // Stored with empty ECG data in the given sync state and start time.
        new DatabaseRecordingService().storeRecording(recording, new RestingRhythmEcgData());
        return recording;
    }
}
