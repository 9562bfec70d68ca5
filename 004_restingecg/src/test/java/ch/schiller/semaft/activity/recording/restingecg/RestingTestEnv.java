package ch.schiller.semaft.activity.recording.restingecg;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.deviceinfo.IDeviceInfo;
import ch.schiller.deviceinfo.Version;
import ch.schiller.ecg.pdms.model.AuditMessageFactory;
import ch.schiller.ecg.fileformat.spi.model.RestingEcgData;
import ch.schiller.ecg.pdms.model.ERecordingType;
import ch.schiller.semaft.activity.recording.restingecg.acquire.AcquireRestingEcgAction;
import ch.schiller.semaft.activity.recording.restingecg.acquire.RestingRecorderActivity;
import ch.schiller.semaft.activity.recording.restingecg.acquire.RestingRecorderModel;
import ch.schiller.services.datamanager.DataDevices;
import ch.schiller.ecg.pdms.model.Patient;
import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.ecg.pdms.model.Visit;
import ch.schiller.license.model.EOption;
import ch.schiller.recording.model.IPatientModel;
import ch.schiller.recording.recg.analyze.RecgAcronymProvider;
import ch.schiller.recording.recg.report.RestingEcgReportModelConverter;
import ch.schiller.semaft.base.services.LoadReportRecordingFunction;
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
public final class RestingTestEnv {
    private static boolean started;
    private static RestingEcgData recorded;

    private RestingTestEnv() {
    }

    /** Starts everything once per test JVM; the licence grants the given options. */
    public static synchronized void start(EOption... options) throws Exception {
        ServiceLookup.lookupAll(ILicenseService.class).forEach(ServiceLookup::remove);
        ServiceLookup.add(license(options));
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
        String url = "jdbc:hsqldb:mem:resting" + ProcessHandle.current().pid();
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
        stateMachine.initialActivityTypeProperty().set(ERecorderActivities.RestingRecorder);
        ServiceLookup.add(stateMachine);
        ServiceLookup.add(new RecgAcronymProvider());
        ServiceLookup.add(new RestingEcgReportModelConverter().withLoadRecordingFunction(new LoadReportRecordingFunction<>()));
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

    /** A resting ECG recorded with the recorder activity from the simulated device, as the review receives it. */
    public static synchronized RestingEcgData recordedEcg() throws Exception {
        if (recorded == null) {
            devices();
            RestingRecorderModel model = fill(new RestingRecorderModel(), ERecordingType.RestingECG);
            TestNavigator navigator = new TestNavigator();
            RestingRecorderActivity activity = onFx(() -> {
                RestingRecorderActivity a = new RestingRecorderActivity();
                a.performCreate(model, navigator);
                a.performStart();
                a.performResume();
                return a;
            });
            waitFor(() -> DataDevices.getInstance().isRunning(), 20000);
            onFx(() -> {
                activity.getActivityActions().stream().filter(a -> AcquireRestingEcgAction.KEY.equals(a.getKey())).findFirst()
                        .orElseThrow().handle(null);
                return null;
            });
            waitFor(() -> !navigator.targets.isEmpty(), 40000);
            recorded = onFx(() -> {
                RestingEcgData data = model.getRestingEcgModel().fillRestingEcgDataWithModel(new RestingEcgData());
                activity.performPause();
                activity.performStop();
                return data;
            });
        }
        return recorded;
    }

    /** Enters the activity through a state machine, as the program does; its model comes from the factory. */
    public static StateMachine enter(ActivityType type, Activity<?> activity, WorkflowDataModel model) throws Exception {
        return onFx(() -> {
            ServiceLookup.lookupAll(IWorkflowDataModelFactory.class).forEach(ServiceLookup::remove);
            ServiceLookup.add((IWorkflowDataModelFactory) t -> model);
            StateMachine stateMachine = ServiceLookup.lookup(StateMachine.class);
            stateMachine.start(type, List.of(activity));
            stateMachine.initialActivityTypeProperty().set(ERecorderActivities.RestingRecorder);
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
