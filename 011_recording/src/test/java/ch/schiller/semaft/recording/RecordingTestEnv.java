package ch.schiller.semaft.recording;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.deviceinfo.IDeviceInfo;
import ch.schiller.deviceinfo.Version;
import ch.schiller.ecg.pdms.model.AuditMessageFactory;
import ch.schiller.ecg.pdms.model.ERecordingType;
import ch.schiller.ecg.pdms.model.Patient;
import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.ecg.pdms.model.Visit;
import ch.schiller.persistence.database.jpa.impl.DatabaseAuditMessageService;
import ch.schiller.persistence.database.jpa.impl.DatabaseMedicationService;
import ch.schiller.persistence.database.jpa.impl.DatabasePatientService;
import ch.schiller.persistence.database.jpa.impl.DatabaseRecordingFileService;
import ch.schiller.persistence.database.jpa.impl.DatabaseRecordingService;
import ch.schiller.persistence.database.jpa.impl.DatabaseVisitService;
import ch.schiller.persistence.database.jpa.impl.DatabaseWorkItemService;
import ch.schiller.license.model.EOption;
import ch.schiller.persistence.spi.ILicenseService;
import ch.schiller.persistence.storage.LocalStorageManager;
import ch.schiller.recording.model.IPatientModel;
import ch.schiller.recording.model.IRecordingModel;
import ch.schiller.recording.model.IVisitModel;
import ch.schiller.recording.saecg.analyze.SaEcgAcronymProvider;
import ch.schiller.semaft.base.BootstrapSettingsProvider;
import ch.schiller.semaft.base.devices.DeviceManager;
import ch.schiller.semaft.settings.ecg.EcgSettings;
import ch.schiller.security.simple.ISecuritySubject;
import ch.schiller.services.ObservablePrivileges;
import ch.schiller.services.ObservableServerConnectionState;
import ch.schiller.services.messaging.MessageService;
import ch.schiller.ui.IApplicationWindow;
import ch.schiller.ui.workflow.Activity;
import ch.schiller.ui.workflow.ActivityType;
import ch.schiller.ui.workflow.Navigator;
import ch.schiller.ui.workflow.ViewType;
import ch.schiller.ui.workflow.WorkflowDataModel;
import ch.schiller.ui.workflow.statemachine.IWorkflowDataModelFactory;
import ch.schiller.ui.workflow.statemachine.StateMachine;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.time.LocalDate;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Supplier;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;

import javafx.animation.Animation;
import javafx.animation.KeyFrame;
import javafx.animation.Timeline;
import javafx.application.Platform;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.DialogPane;
import javafx.scene.layout.StackPane;
import javafx.stage.Window;
import javafx.util.Duration;

import liquibase.Liquibase;
import liquibase.database.DatabaseFactory;
import liquibase.database.jvm.JdbcConnection;
import liquibase.resource.ClassLoaderResourceAccessor;

/**
 * Test helper: JavaFX, a stand-alone station with its database in memory, the services the program registers, a licence.
 * The recording parts' test environments extend it and use its pieces; 011_recording publishes it as a test-jar.
 */
public class RecordingTestEnv {
    private static final Set<Class<?>> STARTED = new HashSet<>();

    protected RecordingTestEnv() {
    }

    /** Starts everything once per test JVM; the licence grants the given options. */
    public static synchronized void start(EOption... options) throws Exception {
        useLicense(options);
        if (!firstStart(RecordingTestEnv.class)) {
            return;
        }
        standAlone("semaft-storage", "rec");
        // the main window, without a header: no progress indicators
        ServiceLookup.add(window(new Scene(new StackPane())));
        ServiceLookup.add(user());
        ServiceLookup.add(new SaEcgAcronymProvider());
        privileges();
        ServiceLookup.add(new StateMachine(Set.of()));
        ServiceLookup.add(new DatabaseMedicationService());
        ServiceLookup.add(new DatabaseWorkItemService());
    }

    /** True the first time the environment asks, once per test JVM. */
    protected static synchronized boolean firstStart(Class<?> env) {
        return STARTED.add(env);
    }

    /** The toolkit, kept when the last dialog closes, and a stand-alone station with its storage, database and services. */
    public static void standAlone(String storagePrefix, String databaseName) throws Exception {
        startFx();
        // closing the last dialog must not end the toolkit
        Platform.setImplicitExit(false);
        station(storagePrefix);
        database(databaseName);
        services();
    }

    /** Starts the JavaFX toolkit, unless it runs already. */
    public static void startFx() {
        try {
            Platform.startup(() -> { });
        } catch (IllegalStateException alreadyStarted) {
            // Toolkit already initialized
        }
    }

    /** A stand-alone station without network, as chosen on the first start, with its storage in a new temporary folder. */
    public static void station(String storagePrefix) throws Exception {
        Path storage = Files.createTempDirectory(storagePrefix);
        System.setProperty(LocalStorageManager.STORAGE_DIR_PROPERTY, storage.toString());
        ServiceLookup.add(proxy(IDeviceInfo.class, Map.of("getApplicationId", "semaft-test", "getVersion", new Version("1.0.1", 1),
                "getDeviceModel", "CS-104", "getDeviceId", "station-1", "getSerialNumberGroups", Set.of())));
        BootstrapSettingsProvider.NETWORK.set(Boolean.FALSE);
    }

    /** The database in memory under the name (and this JVM's id), made by the changelog; its EntityManagerFactory registered. */
    public static void database(String name) throws Exception {
        String url = "jdbc:hsqldb:mem:" + name + ProcessHandle.current().pid();
        try (Connection c = DriverManager.getConnection(url, "SA", "")) {
            new Liquibase("ch/schiller/persistence/changelog/client/db.client.changelog-master.xml",
                    new ClassLoaderResourceAccessor(), DatabaseFactory.getInstance()
                    .findCorrectDatabaseImplementation(new JdbcConnection(c))).update("production");
        }
        Map<String, Object> props = new HashMap<>();
        props.put("javax.persistence.jdbc.driver", "org.hsqldb.jdbcDriver");
        props.put("javax.persistence.jdbc.url", url);
        props.put("javax.persistence.jdbc.user", "SA");
        props.put("javax.persistence.jdbc.password", "");
        ServiceLookup.add(Persistence.createEntityManagerFactory("semaft-pu", props));
    }

    /** The services every recording part's tests need: connection state, audit, messages, storage, patients, visits, recordings. */
    public static void services() {
        ServiceLookup.add(new ObservableServerConnectionState());
        ServiceLookup.add(new AuditMessageFactory(() -> "station-1", () -> "tester"));
        ServiceLookup.add(new MessageService());
        ServiceLookup.add(new LocalStorageManager());
        ServiceLookup.add(new DatabaseAuditMessageService());
        ServiceLookup.add(new DatabasePatientService());
        ServiceLookup.add(new DatabaseRecordingFileService());
        ServiceLookup.add(new DatabaseRecordingService());
        ServiceLookup.add(new DatabaseVisitService());
    }

    /** The privileges of the registered user, read once and registered. */
    public static void privileges() {
        ObservablePrivileges privileges = new ObservablePrivileges();
        privileges.update();
        ServiceLookup.add(privileges);
    }

    /** A user who holds every privilege (every flag true) and is "tester". */
    public static ISecuritySubject user() {
        return proxy(ISecuritySubject.class, (proxy, method, args) -> method.getReturnType() == boolean.class ? Boolean.TRUE
                : method.getName().equals("getPrincipal") ? "tester" : null);
    }

    /** A logged-in user holding every privilege, not locked, whose names are "tester". */
    public static ISecuritySubject unlockedUser() {
        return proxy(ISecuritySubject.class, (p, m, a) -> m.getReturnType() == boolean.class ? !m.getName().equals("isLocked")
                : m.getReturnType() == String.class ? "tester" : null);
    }

    /** The main window without a header (not busy): stores and loads run without progress nodes; its scene may be null. */
    public static IApplicationWindow window(Scene scene) {
        return proxy(IApplicationWindow.class, (p, m, a) -> m.getReturnType() == boolean.class ? false
                : m.getReturnType() == Scene.class ? scene : null);
    }

    /** The registered licence is replaced by one that grants the options. */
    public static void useLicense(EOption... options) {
        ServiceLookup.lookupAll(ILicenseService.class).forEach(ServiceLookup::remove);
        ServiceLookup.add(license(options));
    }

    public static EntityManagerFactory emf() {
        return ServiceLookup.lookup(EntityManagerFactory.class);
    }

    /** Counts the rows of an entity, e.g. "AuditMessage". */
    public static long count(String entity) {
        var em = emf().createEntityManager();
        try {
            return em.createQuery("select count(e) from " + entity + " e", Long.class).getSingleResult();
        } finally {
            em.close();
        }
    }

    /** The recordings of the type stored so far, oldest first. */
    public static List<Recording> stored(ERecordingType type) {
        EntityManager em = emf().createEntityManager();
        try {
            return em.createQuery("select r from Recording r where r.recordingType = :type", Recording.class)
                    .setParameter("type", type).getResultList();
        } finally {
            em.close();
        }
    }

    /** The device manager the program registers, started with its simulated devices. */
    public static synchronized DeviceManager devices() throws Exception {
        DeviceManager manager = ServiceLookup.lookup(DeviceManager.class);
        if (manager == null) {
            manager = new DeviceManager();
            manager.ecgDeviceIdProperty().bindBidirectional(EcgSettings.ECG_DEVICE_ID);
            manager.simulationDeviceProperty().set(true);
            CountDownLatch up = new CountDownLatch(1);
            manager.startup(up::countDown);
            up.await(20, TimeUnit.SECONDS);
            ServiceLookup.add(manager);
        }
        return manager;
    }

    /** A patient with a visit and a new recording of the given type, as the recorder hands them on. */
    public static <M extends IPatientModel & IVisitModel & IRecordingModel> M fill(M model, ERecordingType type) {
        Patient patient = new Patient();
        patient.setPatientId("P-" + System.nanoTime());
        patient.setLastname("Muster");
        patient.setBirthdate(LocalDate.of(1960, 5, 1));
        model.fillModelWithPatientData(patient);
        Visit visit = new Visit();
        model.fillModelWithVisitData(visit);
        Recording recording = new Recording();
        recording.setRecordingType(type);
        model.fillModelWithRecordingData(recording);
        return model;
    }

    /** Enters the activity through a state machine, as the program does; its model comes from the factory. */
    public static StateMachine enter(ActivityType type, Activity<?> activity, WorkflowDataModel model, ActivityType initial) throws Exception {
        return onFx(() -> {
            ServiceLookup.lookupAll(IWorkflowDataModelFactory.class).forEach(ServiceLookup::remove);
            ServiceLookup.add((IWorkflowDataModelFactory) t -> model);
            StateMachine stateMachine = ServiceLookup.lookup(StateMachine.class);
            stateMachine.start(type, List.of(activity));
            stateMachine.initialActivityTypeProperty().set(initial);
            return stateMachine;
        });
    }

    public static <T> T onFx(Callable<T> action) throws Exception {
        return onFx(action, 30);
    }

    /** Runs the action on the FX thread and waits up to the seconds for its result. */
    public static <T> T onFx(Callable<T> action, long seconds) throws Exception {
        CompletableFuture<T> result = new CompletableFuture<>();
        Platform.runLater(() -> {
            try {
                result.complete(action.call());
            } catch (Throwable ex) {
                result.completeExceptionally(ex);
            }
        });
        return result.get(seconds, TimeUnit.SECONDS);
    }

    public static void waitFor(BooleanSupplier condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!onFx(condition::getAsBoolean) && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
    }

    /** Presses the first button the selector finds in the next dialog that shows (call before the action that opens it). */
    public static void answerNextDialog(String selector) {
        onNextDialog(pane -> ((Button) pane.lookup(selector)).fire());
    }

    /** Answers the next dialog that shows (call before the action that opens it). */
    public static void onNextDialog(Consumer<DialogPane> answer) {
        Timeline poll = new Timeline();
        poll.getKeyFrames().add(new KeyFrame(Duration.millis(100), e -> Window.getWindows().stream()
                .filter(w -> w.isShowing() && w.getScene() != null && w.getScene().getRoot() instanceof DialogPane)
                .map(w -> (DialogPane) w.getScene().getRoot()).findFirst()
                .ifPresent(pane -> {
                    poll.stop();
                    answer.accept(pane);
                })));
        poll.setCycleCount(Animation.INDEFINITE);
        poll.play();
    }

    /** A navigator that notes where the activity wanted to go. */
    public static final class TestNavigator implements Navigator {
        public final List<Object> targets = new CopyOnWriteArrayList<>();

        public boolean navigateToActivity(ActivityType type) { targets.add(type); return true; }
        public boolean navigateBack() { targets.add("back"); return true; }
        public boolean navigateTo(ViewType viewType) { targets.add(viewType); return true; }
    }

    /** An instance of the interface whose methods answer from the map; a boolean method is true when its name is a key. */
    public static <T> T proxy(Class<T> type, Map<String, Object> answers) {
        return proxy(type, (p, m, a) -> m.getReturnType() == boolean.class ? answers.containsKey(m.getName()) : answers.get(m.getName()));
    }

    public static <T> T proxy(Class<T> type, InvocationHandler handler) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, handler));
    }

    /** A licence granting the options. */
    public static ILicenseService license(EOption... granted) {
        Set<EOption> options = granted.length == 0 ? EnumSet.noneOf(EOption.class) : EnumSet.of(granted[0], granted);
        return license(() -> options);
    }

    /** A licence granting the options the supplier holds when it is asked. */
    public static ILicenseService license(Supplier<Set<EOption>> granted) {
        return new ILicenseService() {
            public void loadLicense() { }
            public void releaseLicense() { }
            public Set<EOption> getOptions() { return granted.get(); }
            public ReadOnlyBooleanProperty optionProperty(EOption option) { return new SimpleBooleanProperty(granted.get().contains(option)); }
            public boolean hasOption(EOption option) { return granted.get().contains(option); }
            public LocalDate getExpirationDate() { return LocalDate.now().plusDays(1); }
            public boolean isTrialLicense() { return false; }
            public void importLicenseFile(Path licenseFile) { }
            public void setLicenseKey(String licenseKey) { }
        };
    }
}
