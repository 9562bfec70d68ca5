package ch.schiller.semaft.activity.recording.exercise;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.deviceinfo.IDeviceInfo;
import ch.schiller.deviceinfo.Version;
import ch.schiller.ecg.pdms.model.AuditMessageFactory;
import ch.schiller.license.model.EOption;
import ch.schiller.persistence.database.jpa.impl.DatabaseAuditMessageService;
import ch.schiller.persistence.database.jpa.impl.DatabaseMedicationService;
import ch.schiller.persistence.database.jpa.impl.DatabasePatientService;
import ch.schiller.persistence.database.jpa.impl.DatabaseRecordingFileService;
import ch.schiller.persistence.database.jpa.impl.DatabaseRecordingService;
import ch.schiller.persistence.database.jpa.impl.DatabaseVisitService;
import ch.schiller.persistence.database.jpa.impl.DatabaseWorkItemService;
import ch.schiller.persistence.spi.ILicenseService;
import ch.schiller.persistence.storage.LocalStorageManager;
import ch.schiller.security.simple.ISecuritySubject;
import ch.schiller.services.ObservablePrivileges;
import ch.schiller.services.ObservableServerConnectionState;
import ch.schiller.services.messaging.MessageService;

import ch.schiller.ecg.ELeadConfiguration;
import ch.schiller.ecg.data.EECGSignal;
import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.ecg.data.sample.ISampleList2D;
import ch.schiller.ecg.data.sample.MutableSampleArray2D;
import ch.schiller.ecg.data.sample.meta.Resolution;
import ch.schiller.ecg.data.sample.meta.SamplingFrequency;
import ch.schiller.ecg.fileformat.spi.model.ExerciseEcgData;
import ch.schiller.ecg.fileformat.spi.model.ExerciseStep;
import ch.schiller.ecg.pdms.model.ERecordingType;
import ch.schiller.ecg.pdms.model.Patient;
import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.ecg.pdms.model.Visit;
import ch.schiller.recording.exercise.acquire.ExerciseEcgDataController;
import ch.schiller.semaft.activity.recording.exercise.analyze.SemaExerciseEcgModel;
import ch.schiller.semaft.activity.recording.exercise.review.ExerciseEcgSaver;
import ch.schiller.semaft.base.BootstrapSettingsProvider;
import ch.schiller.ui.IApplicationWindow;
import ch.schiller.ui.workflow.statemachine.StateMachine;

import java.lang.reflect.Proxy;
import java.time.ZonedDateTime;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.time.LocalDate;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.persistence.Persistence;

import javafx.application.Platform;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;

import liquibase.Liquibase;
import liquibase.database.DatabaseFactory;
import liquibase.database.jvm.JdbcConnection;
import liquibase.resource.ClassLoaderResourceAccessor;

/** Test helper: JavaFX, a stand-alone station with its database in memory, the services the program registers, a licence. */
public final class ExerciseTestEnv {
    private static boolean started;

    private ExerciseTestEnv() {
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
        // the toolkit stays when a test's last dialog closes
        Platform.setImplicitExit(false);
        Path storage = Files.createTempDirectory("semaft-storage");
        System.setProperty(LocalStorageManager.STORAGE_DIR_PROPERTY, storage.toString());
        Map<String, Object> answers = Map.of("getApplicationId", "semaft-test", "getVersion", new Version("1.0.1", 1),
                "getDeviceModel", "CS-104", "getDeviceId", "station-1", "getSerialNumberGroups", Set.of());
        ServiceLookup.add(Proxy.newProxyInstance(IDeviceInfo.class.getClassLoader(), new Class<?>[] {IDeviceInfo.class},
                (proxy, method, args) -> answers.get(method.getName())));
        BootstrapSettingsProvider.NETWORK.set(Boolean.FALSE);
        String url = "jdbc:hsqldb:mem:exercise" + ProcessHandle.current().pid();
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
        ServiceLookup.add(new ObservablePrivileges());
        ServiceLookup.add(new ObservableServerConnectionState());
        ServiceLookup.add(new AuditMessageFactory(() -> "station-1", () -> "tester"));
        ServiceLookup.add(new MessageService());
        ServiceLookup.add(new LocalStorageManager());
        ServiceLookup.add(new DatabaseAuditMessageService());
        ServiceLookup.add(new DatabaseMedicationService());
        ServiceLookup.add(new DatabasePatientService());
        ServiceLookup.add(new DatabaseRecordingFileService());
        ServiceLookup.add(new DatabaseRecordingService());
        ServiceLookup.add(new DatabaseVisitService());
        ServiceLookup.add(new DatabaseWorkItemService());
        // a physician logged in with every privilege
        ServiceLookup.add(Proxy.newProxyInstance(ISecuritySubject.class.getClassLoader(), new Class<?>[] {ISecuritySubject.class},
                (p, m, a) -> m.getReturnType() == boolean.class ? Boolean.TRUE : m.getReturnType() == String.class ? "tester" : null));
        ServiceLookup.lookup(ObservablePrivileges.class).update();
        // the program's state machine (back and store actions ask it) and a main window without a header
        ServiceLookup.add(new StateMachine(Set.of()));
        ServiceLookup.add(Proxy.newProxyInstance(IApplicationWindow.class.getClassLoader(), new Class<?>[] {IApplicationWindow.class},
                (p, m, a) -> m.getReturnType() == boolean.class ? false : null));
    }

    /**
     * An exercise test as the recorder hands it on: patient, visit and recording with 20 s of
     * 12-lead ECG at 500 Hz, a beat every 800 ms (R of 1.5 mV, ST raised by 0.1 mV), two stages.
     */
    public static ExerciseEcgData exerciseTest(String patientId) {
        return exerciseTest(patientId, new ExerciseEcgData());
    }

    public static <T extends ExerciseEcgData> T exerciseTest(String patientId, T data) {
        Patient patient = new Patient();
        patient.setPatientId(patientId);
        patient.setLastname("Muster");
        Visit visit = new Visit();
        patient.addVisit(visit);
        Recording recording = new Recording();
        recording.setRecordingType(data.getRecordingType());
        recording.setStartTime(ZonedDateTime.now().minusMinutes(5));
        visit.addRecording(recording);
        List<EECGSignal> leads = List.of(EECGSignal.ECG_I, EECGSignal.ECG_II, EECGSignal.ECG_III, EECGSignal.ECG_AVR, EECGSignal.ECG_AVL,
                EECGSignal.ECG_AVF, EECGSignal.ECG_V1, EECGSignal.ECG_V2, EECGSignal.ECG_V3, EECGSignal.ECG_V4, EECGSignal.ECG_V5, EECGSignal.ECG_V6);
        int[][] values = new int[leads.size()][10_000];
        for (int i = 0; i < 10_000; i++) {
            int t = i % 400;
            int v = (int) (1500 * Math.exp(-Math.pow((t - 100) / 6.0, 2)) + (t > 115 && t < 200 ? 100 : 0));
            for (int s = 0; s < leads.size(); s++) {
                values[s][i] = v;
            }
        }
        MutableSampleArray2D rhythm = MutableSampleArray2D.createArray(
                new ISampleList2D.MetaData(SamplingFrequency._500HZ, leads, Resolution.ONE_MICRO), values);
        data.setRecording(recording);
        data.setLeadConfig(ELeadConfiguration.Standard12);
        data.setRhythmSampleList(rhythm.cloneReadOnly());
        SortedMap<Integer, ExerciseStep> steps = new TreeMap<>();
        steps.put(0, new ExerciseStep(copy(rhythm, 0, 5000), copy(rhythm, 0, 500)));
        steps.put(10_000, new ExerciseStep(copy(rhythm, 5000, 10_000), copy(rhythm, 0, 500)));
        data.setStepMap(steps);
        return data;
    }

    /** Stores the exercise test as the review does and returns the stored recording. */
    public static Recording store(String patientId) throws Exception {
        return store(exerciseTest(patientId));
    }

    public static Recording store(ExerciseEcgData data) throws Exception {
        String patientId = data.getRecording().getVisit().getPatient().getPatientId();
        SemaExerciseEcgModel model = onFx(SemaExerciseEcgModel::new);
        onFx(() -> {
            model.fillModelWithExerciseEcgData(data);
            new ExerciseEcgSaver(model).save(false, false, false);
            return null;
        });
        long end = System.currentTimeMillis() + 20000;
        while (storedRecording(patientId) == null && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        return storedRecording(patientId) == null ? null : new DatabaseRecordingService().getRecording(storedRecording(patientId).getId());
    }

    /** The first recording of the first visit of the stored patient, or null. */
    public static Recording storedRecording(String patientId) {
        Patient patient = new DatabasePatientService().getPatientByPatientID(patientId);
        return patient == null || patient.getVisits().isEmpty() || patient.getVisits().get(0).getRecordings().isEmpty()
                ? null : patient.getVisits().get(0).getRecordings().get(0);
    }

    private static IImmutableSampleList2D copy(MutableSampleArray2D rhythm, int from, int to) {
        return ExerciseEcgDataController.BeatAnalysis.copy(rhythm, from, to);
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
        return result.get(60, TimeUnit.SECONDS);
    }

    /** Waits until the condition, checked on the FX thread, holds; false after the timeout. */
    public static boolean await(BooleanSupplier condition, long timeoutMs) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            if (onFx(condition::getAsBoolean)) {
                return true;
            }
            Thread.sleep(100);
        }
        return false;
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
