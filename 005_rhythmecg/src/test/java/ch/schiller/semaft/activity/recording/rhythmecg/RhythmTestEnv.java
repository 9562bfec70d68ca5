package ch.schiller.semaft.activity.recording.rhythmecg;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.deviceinfo.IDeviceInfo;
import ch.schiller.deviceinfo.Version;
import ch.schiller.ecg.fileformat.sema.SemaFileLoader;
import ch.schiller.ecg.fileformat.sema.SemaFileWriter;
import ch.schiller.ecg.pdms.model.AuditMessageFactory;
import ch.schiller.license.model.EOption;
import ch.schiller.persistence.database.jpa.impl.DatabaseAuditMessageService;
import ch.schiller.persistence.database.jpa.impl.DatabasePatientService;
import ch.schiller.persistence.database.jpa.impl.DatabaseRecordingFileService;
import ch.schiller.persistence.database.jpa.impl.DatabaseRecordingService;
import ch.schiller.persistence.database.jpa.impl.DatabaseVisitService;
import ch.schiller.persistence.spi.ILicenseService;
import ch.schiller.persistence.storage.LocalStorageManager;
import ch.schiller.recording.rhythmecg.report.RhythmEcgReportModelConverter;
import ch.schiller.ui.IApplicationWindow;
import ch.schiller.semaft.base.BootstrapSettingsProvider;
import ch.schiller.semaft.base.services.LoadReportRecordingFunction;
import ch.schiller.security.simple.ISecuritySubject;
import ch.schiller.services.ObservablePrivileges;
import ch.schiller.services.ObservableServerConnectionState;
import ch.schiller.services.messaging.MessageService;
import ch.schiller.ui.workflow.WorkflowDataModel;
import ch.schiller.ui.workflow.statemachine.IWorkflowDataModelFactory;
import ch.schiller.ui.workflow.statemachine.StateMachine;

import ch.schiller.ecg.ELeadConfiguration;
import ch.schiller.ecg.data.ISignal;
import ch.schiller.ecg.data.event.EEventType;
import ch.schiller.ecg.data.event.Event;
import ch.schiller.ecg.data.event.MutableEventList;
import ch.schiller.ecg.data.sample.ISampleList2D;
import ch.schiller.ecg.data.sample.MutableSampleArray2D;
import ch.schiller.ecg.data.sample.meta.Resolution;
import ch.schiller.ecg.data.sample.meta.SamplingFrequency;
import ch.schiller.ecg.fileformat.spi.model.RestingRhythmEcgData;
import ch.schiller.ecg.pdms.model.ERecordingType;
import ch.schiller.ecg.pdms.model.Patient;
import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.ecg.pdms.model.Visit;

import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.time.LocalDate;
import java.time.ZonedDateTime;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;

import javafx.application.Platform;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;

import liquibase.Liquibase;
import liquibase.database.DatabaseFactory;
import liquibase.database.jvm.JdbcConnection;
import liquibase.resource.ClassLoaderResourceAccessor;

/** Test helper: JavaFX, a stand-alone station with its database in memory, the services the program registers, a licence. */
public final class RhythmTestEnv {
    private static boolean started;
    /** The model the next entered activity gets, as the application's model factory hands it. */
    public static WorkflowDataModel nextModel;
    /** The options the test's licence grants. */
    public static Set<EOption> granted = EnumSet.allOf(EOption.class);

    private RhythmTestEnv() {
    }

    public static synchronized void start() throws Exception {
        if (started) {
            return;
        }
        started = true;
        try {
            Platform.startup(() -> { });
        } catch (IllegalStateException alreadyStarted) {
            // Toolkit already initialized
        }
        ServiceLookup.add(license());
        // a stand-alone station without network, as chosen on the first start
        BootstrapSettingsProvider.NETWORK.set(false);
        System.setProperty(LocalStorageManager.STORAGE_DIR_PROPERTY, Files.createTempDirectory("rhythm-storage").toString());
        ServiceLookup.add(proxy(IDeviceInfo.class, Map.of("getApplicationId", "semaft-test", "getVersion", new Version("1.0.1", 1),
                "getDeviceModel", "CS-104", "getDeviceId", "station-1", "getSerialNumberGroups", Set.of())));
        // a logged-in user with every privilege
        ServiceLookup.add(proxy(ISecuritySubject.class, Map.of("getPrincipal", "tester", "isAuthenticated", true, "hasPermissions", true)));
        String url = "jdbc:hsqldb:mem:rhythm" + ProcessHandle.current().pid();
        try (Connection c = DriverManager.getConnection(url, "SA", "")) {
            new Liquibase("ch/schiller/persistence/changelog/client/db.client.changelog-master.xml", new ClassLoaderResourceAccessor(),
                    DatabaseFactory.getInstance().findCorrectDatabaseImplementation(new JdbcConnection(c))).update("production");
        }
        Map<String, Object> props = new HashMap<>();
        props.put("javax.persistence.jdbc.driver", "org.hsqldb.jdbcDriver");
        props.put("javax.persistence.jdbc.url", url);
        props.put("javax.persistence.jdbc.user", "SA");
        props.put("javax.persistence.jdbc.password", "");
        ServiceLookup.add(Persistence.createEntityManagerFactory("semaft-pu", props));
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
        ServiceLookup.add(new SemaFileLoader());
        ServiceLookup.add(new SemaFileWriter());
        ServiceLookup.add(new RhythmEcgReportModelConverter().withLoadRecordingFunction(new LoadReportRecordingFunction()));
        ServiceLookup.add(new StateMachine(Set.of()));
        // the main window without a header: storing runs without a progress indicator
        ServiceLookup.add(proxy(IApplicationWindow.class, Map.of()));
        ServiceLookup.add((IWorkflowDataModelFactory) type -> nextModel);
    }

    /** Ten seconds of a 12-lead rhythm at 500 Hz, a beat every 800 ms, with its patient and an event list. */
    public static RestingRhythmEcgData rhythmData(String patientId) {
        Patient patient = new Patient();
        patient.setPatientId(patientId);
        patient.setLastname("Muster");
        Visit visit = new Visit();
        patient.addVisit(visit);
        Recording recording = new Recording();
        recording.setRecordingType(ERecordingType.RestingRhythm);
        recording.setStartTime(ZonedDateTime.parse("2026-01-05T10:00:00Z"));
        visit.addRecording(recording);
        List<ISignal> leads = ELeadConfiguration.Standard12.getSignals();
        int[][] values = new int[leads.size()][5000];
        for (int[] lead : values) {
            for (int i = 0; i < lead.length; i++) {
                int fromBeat = i % 400;
                lead[i] = fromBeat < 20 ? 1000 - Math.abs(fromBeat - 10) * 100 : 0;
            }
        }
        MutableEventList events = new MutableEventList();
        events.add(new Event(EEventType.END_RECORD, 10000));
        RestingRhythmEcgData data = new RestingRhythmEcgData();
        data.setRecording(recording);
        data.setLeadConfig(ELeadConfiguration.Standard12);
        data.setEventList(events);
        data.setRhythmSampleList(MutableSampleArray2D.createArray(new ISampleList2D.MetaData(SamplingFrequency._500HZ, leads,
                Resolution.ONE_MICRO), values).cloneReadOnly());
        return data;
    }

    public static long count(String entity) {
        var em = ServiceLookup.lookup(EntityManagerFactory.class).createEntityManager();
        try {
            return em.createQuery("select count(e) from " + entity + " e", Long.class).getSingleResult();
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

    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type, Map<String, Object> answers) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (p, m, a) -> m.getReturnType() == boolean.class ? answers.containsKey(m.getName()) : answers.get(m.getName()));
    }

    private static ILicenseService license() {
        return new ILicenseService() {
            public void loadLicense() { }
            public void releaseLicense() { }
            public Set<EOption> getOptions() { return granted; }
            public ReadOnlyBooleanProperty optionProperty(EOption option) { return new SimpleBooleanProperty(granted.contains(option)); }
            public boolean hasOption(EOption option) { return granted.contains(option); }
            public LocalDate getExpirationDate() { return LocalDate.now().plusDays(1); }
            public boolean isTrialLicense() { return false; }
            public void importLicenseFile(Path licenseFile) { }
            public void setLicenseKey(String licenseKey) { }
        };
    }
}
