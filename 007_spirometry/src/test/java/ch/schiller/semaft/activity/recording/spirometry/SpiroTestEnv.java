package ch.schiller.semaft.activity.recording.spirometry;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.deviceinfo.IDeviceInfo;
import ch.schiller.deviceinfo.Version;
import ch.schiller.ecg.pdms.model.AuditMessageFactory;
import ch.schiller.ecg.pdms.model.ERecordingType;
import ch.schiller.ecg.pdms.model.ESpirometryStepType;
import ch.schiller.semaft.activity.recording.spirometry.acquire.AbstractSpirometryRecorderActivity;
import ch.schiller.semaft.activity.recording.spirometry.acquire.AbstractSpirometryRecorderModel;
import ch.schiller.semaft.activity.recording.spirometry.acquire.SpirometryRecorderModel;
import ch.schiller.semaft.activity.recording.spirometry.acquire.StartTrialAction;
import ch.schiller.semaft.activity.recording.spirometry.acquire.fvc.SpirometryFvcRecorderActivity;
import ch.schiller.semaft.activity.recording.spirometry.acquire.fvc.SpirometryFvcRecorderModel;
import ch.schiller.semaft.activity.recording.spirometry.acquire.mvv.SpirometryMvvRecorderActivity;
import ch.schiller.semaft.activity.recording.spirometry.acquire.mvv.SpirometryMvvRecorderModel;
import ch.schiller.semaft.activity.recording.spirometry.acquire.svc.SpirometrySvcRecorderActivity;
import ch.schiller.semaft.activity.recording.spirometry.acquire.svc.SpirometrySvcRecorderModel;
import ch.schiller.ui.workflow.ActivityAction;
import ch.schiller.ecg.pdms.model.Patient;
import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.ecg.pdms.model.Visit;
import ch.schiller.license.model.EOption;
import ch.schiller.recording.model.IPatientModel;
import ch.schiller.recording.spiro.analyze.SpiroAcronymProvider;
import ch.schiller.recording.model.IRecordingModel;
import ch.schiller.recording.model.IVisitModel;
import ch.schiller.persistence.database.jpa.impl.DatabaseAuditMessageService;
import ch.schiller.persistence.database.jpa.impl.DatabasePatientService;
import ch.schiller.persistence.database.jpa.impl.DatabaseRecordingFileService;
import ch.schiller.persistence.database.jpa.impl.DatabaseRecordingService;
import ch.schiller.persistence.database.jpa.impl.DatabaseVisitService;
import ch.schiller.persistence.database.jpa.impl.DatabaseWorkItemService;
import ch.schiller.persistence.spi.ILicenseService;
import ch.schiller.persistence.storage.LocalStorageManager;
import ch.schiller.semaft.activity.recording.ERecorderActivities;
import ch.schiller.semaft.base.BootstrapSettingsProvider;
import ch.schiller.semaft.base.devices.DeviceManager;
import ch.schiller.semaft.settings.ecg.EcgSettings;
import ch.schiller.security.simple.ISecuritySubject;
import ch.schiller.services.ObservablePrivileges;
import ch.schiller.services.ObservableServerConnectionState;
import ch.schiller.services.messaging.MessageService;
import ch.schiller.ui.IApplicationWindow;
import ch.schiller.ui.workflow.ActivityType;
import ch.schiller.ui.workflow.Navigator;
import ch.schiller.ui.workflow.ViewType;
import ch.schiller.ui.workflow.Activity;
import ch.schiller.ui.workflow.WorkflowDataModel;
import ch.schiller.ui.workflow.statemachine.IWorkflowDataModelFactory;
import ch.schiller.ui.workflow.statemachine.StateMachine;

import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.time.LocalDate;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;

import javafx.application.Platform;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.scene.Scene;
import javafx.scene.layout.Pane;

import liquibase.Liquibase;
import liquibase.database.DatabaseFactory;
import liquibase.database.jvm.JdbcConnection;
import liquibase.resource.ClassLoaderResourceAccessor;

/** Test helper: JavaFX, a stand-alone station with its database in memory, the services the program registers, a licence. */
public final class SpiroTestEnv {
    private static boolean started;
    private static SpirometryFvcRecorderModel recordedFvc;
    private static SpirometrySvcRecorderModel recordedSvc;
    private static SpirometryMvvRecorderModel recordedMvv;

    private SpiroTestEnv() {
    }

    /** Starts everything once per test JVM; the licence grants the given options. */
    public static synchronized void start(EOption... options) throws Exception {
        // the new licence comes first, so that listeners on the licence never see none
        List<ILicenseService> old = List.copyOf(ServiceLookup.lookupAll(ILicenseService.class));
        ServiceLookup.add(license(options));
        old.forEach(ServiceLookup::remove);
        if (started) {
            return;
        }
        started = true;
        try {
            Platform.startup(() -> { });
        } catch (IllegalStateException alreadyStarted) {
            // Toolkit already initialized
        }
        Platform.setImplicitExit(false);
        BootstrapSettingsProvider.NETWORK.set(false);
        System.setProperty(LocalStorageManager.STORAGE_DIR_PROPERTY, Files.createTempDirectory("semaft-storage").toString());
        Map<String, Object> answers = Map.of("getApplicationId", "semaft-test", "getVersion", new Version("1.0.1", 1),
                "getDeviceModel", "CS-104", "getDeviceId", "station-1", "getSerialNumberGroups", Set.of());
        ServiceLookup.add(Proxy.newProxyInstance(IDeviceInfo.class.getClassLoader(), new Class<?>[] {IDeviceInfo.class},
                (proxy, method, args) -> answers.get(method.getName())));
        // the main window without a header: stores and loads run without progress nodes
        Scene scene = new Scene(new Pane());
        ServiceLookup.add(Proxy.newProxyInstance(IApplicationWindow.class.getClassLoader(), new Class<?>[] {IApplicationWindow.class},
                (p, m, a) -> m.getReturnType() == boolean.class ? false : m.getReturnType() == Scene.class ? scene : null));
        String url = "jdbc:hsqldb:mem:spiro" + ProcessHandle.current().pid();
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
        StateMachine stateMachine = new StateMachine(Set.of());
        stateMachine.initialActivityTypeProperty().set(ERecorderActivities.SpirometryRecorder);
        ServiceLookup.add(stateMachine);
        ServiceLookup.add(new SpiroAcronymProvider());
        // a logged-in user holding every privilege
        ServiceLookup.add(Proxy.newProxyInstance(ISecuritySubject.class.getClassLoader(), new Class<?>[] {ISecuritySubject.class},
                (p, m, a) -> m.getReturnType() == boolean.class ? !m.getName().equals("isLocked")
                        : m.getReturnType() == String.class ? "tester" : null));
        ObservablePrivileges privileges = new ObservablePrivileges();
        privileges.update();
        ServiceLookup.add(privileges);
        ServiceLookup.add(new ObservableServerConnectionState());
        ServiceLookup.add(new AuditMessageFactory(() -> "station-1", () -> "tester"));
        ServiceLookup.add(new MessageService());
        ServiceLookup.add(new LocalStorageManager());
        ServiceLookup.add(new DatabaseAuditMessageService());
        ServiceLookup.add(new DatabasePatientService());
        ServiceLookup.add(new DatabaseRecordingFileService());
        ServiceLookup.add(new DatabaseRecordingService());
        ServiceLookup.add(new DatabaseVisitService());
        ServiceLookup.add(new DatabaseWorkItemService());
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

    /** Where the FVC recorder of {@link #recordedFvc()} went. */
    public static final TestNavigator FVC_NAVIGATOR = new TestNavigator();

    /** One FVC trial recorded with the FVC recorder from the simulated spirometer. */
    public static synchronized SpirometryFvcRecorderModel recordedFvc() throws Exception {
        if (recordedFvc == null) {
            // one breathing cycle of the simulated patient: tidal breaths, full inspiration, forced expiration
            recordedFvc = record(new SpirometryFvcRecorderActivity(), new SpirometryFvcRecorderModel(), ESpirometryStepType.Pre_FVC,
                    FVC_NAVIGATOR, 19000);
        }
        return recordedFvc;
    }

    /** Where the SVC recorder of {@link #recordedSvc()} went. */
    public static final TestNavigator SVC_NAVIGATOR = new TestNavigator();

    /** One SVC trial of a breathing cycle recorded with the SVC recorder. */
    public static synchronized SpirometrySvcRecorderModel recordedSvc() throws Exception {
        if (recordedSvc == null) {
            recordedSvc = record(new SpirometrySvcRecorderActivity(), new SpirometrySvcRecorderModel(), ESpirometryStepType.Pre_SVC,
                    SVC_NAVIGATOR, 19000);
        }
        return recordedSvc;
    }

    /** Where the MVV recorder of {@link #recordedMvv()} went. */
    public static final TestNavigator MVV_NAVIGATOR = new TestNavigator();

    /** One MVV trial of 13 s recorded with the MVV recorder. */
    public static synchronized SpirometryMvvRecorderModel recordedMvv() throws Exception {
        if (recordedMvv == null) {
            recordedMvv = record(new SpirometryMvvRecorderActivity(), new SpirometryMvvRecorderModel(), ESpirometryStepType.Pre_MVV,
                    MVV_NAVIGATOR, 13000);
        }
        return recordedMvv;
    }

    /** The recorders of the recorded trials, by their step type. */
    public static final Map<ESpirometryStepType, Activity<?>> RECORDERS = new java.util.concurrent.ConcurrentHashMap<>();

    /** A trial of the recorder's test from the simulated spirometer, started and stopped with its start action. */
    private static <M extends AbstractSpirometryRecorderModel> M record(AbstractSpirometryRecorderActivity<M, ?> activity, M model,
            ESpirometryStepType step, TestNavigator navigator, long millis) throws Exception {
        devices();
        fill(model, ERecordingType.Spirometry);
        onFx(() -> {
            // as the hub hands on a new recording: its events carry the guideline and normals settings
            model.eventsProperty().set(fill(new SpirometryRecorderModel(), ERecordingType.Spirometry).createEventList());
            model.stepTypeProperty().set(step);
            activity.performCreate(model, navigator);
            activity.performStart();
            activity.performResume();
            return null;
        });
        ActivityAction start = onFx(() -> activity.getActivityActions().stream()
                .filter(a -> StartTrialAction.KEY.equals(a.getKey())).findFirst().orElseThrow());
        waitFor(() -> !start.isDisabled(), 10000);
        onFx(() -> { start.handle(null); return null; });
        Thread.sleep(millis);
        onFx(() -> { start.handle(null); return null; });
        waitFor(() -> !navigator.targets.isEmpty(), 10000);
        RECORDERS.put(step, activity);
        return model;
    }

    /** Enters the activity through a state machine, as the program does; its model comes from the factory. */
    public static StateMachine enter(ActivityType type, Activity<?> activity, WorkflowDataModel model) throws Exception {
        return onFx(() -> {
            ServiceLookup.lookupAll(IWorkflowDataModelFactory.class).forEach(ServiceLookup::remove);
            ServiceLookup.add((IWorkflowDataModelFactory) t -> model);
            StateMachine stateMachine = ServiceLookup.lookup(StateMachine.class);
            stateMachine.start(type, List.of(activity));
            stateMachine.initialActivityTypeProperty().set(ERecorderActivities.SpirometryRecorder);
            return stateMachine;
        });
    }

    /** The recordings of the type stored so far, oldest first. */
    public static List<Recording> stored(ERecordingType type) {
        EntityManager em = ServiceLookup.lookup(EntityManagerFactory.class).createEntityManager();
        try {
            return em.createQuery("select r from Recording r where r.recordingType = :type", Recording.class)
                    .setParameter("type", type).getResultList();
        } finally {
            em.close();
        }
    }

    public static <T> T onFx(Callable<T> action) throws Exception {
        CompletableFuture<T> result = new CompletableFuture<>();
        Platform.runLater(() -> {
            try {
                result.complete(action.call());
            } catch (Throwable ex) {
                result.completeExceptionally(ex);
            }
        });
        return result.get(30, TimeUnit.SECONDS);
    }

    public static void waitFor(BooleanSupplier condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!onFx(condition::getAsBoolean) && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
    }

    /** A navigator that notes where the activity wanted to go. */
    public static final class TestNavigator implements Navigator {
        public final List<Object> targets = new CopyOnWriteArrayList<>();

        public boolean navigateToActivity(ActivityType type) { targets.add(type); return true; }
        public boolean navigateBack() { targets.add("back"); return true; }
        public boolean navigateTo(ViewType viewType) { targets.add(viewType); return true; }
    }

    private static ILicenseService license(EOption... granted) {
        Set<EOption> options = granted.length == 0 ? EnumSet.noneOf(EOption.class) : EnumSet.of(granted[0], granted);
        return new ILicenseService() {
            public void loadLicense() { }
            public void releaseLicense() { }
            public Set<EOption> getOptions() { return options; }
            public ReadOnlyBooleanProperty optionProperty(EOption option) { return new SimpleBooleanProperty(options.contains(option)); }
            public boolean hasOption(EOption option) { return options.contains(option); }
            public LocalDate getExpirationDate() { return LocalDate.now().plusDays(1); }
            public boolean isTrialLicense() { return false; }
            public void importLicenseFile(Path licenseFile) { }
            public void setLicenseKey(String licenseKey) { }
        };
    }
}
