package ch.schiller.semaft.activity.recording.saecg.analyze;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.deviceinfo.IDeviceInfo;
import ch.schiller.deviceinfo.Version;
import ch.schiller.ecg.pdms.model.AuditMessageFactory;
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
import ch.schiller.recording.saecg.analyze.SaEcgAcronymProvider;
import ch.schiller.recording.saecg.report.SaEcgReportModelConverter;
import ch.schiller.semaft.base.BootstrapSettingsProvider;
import ch.schiller.security.simple.ISecuritySubject;
import ch.schiller.services.ObservablePrivileges;
import ch.schiller.services.ObservableServerConnectionState;
import ch.schiller.services.messaging.MessageService;
import ch.schiller.ui.workflow.statemachine.StateMachine;

import java.lang.reflect.Proxy;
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
final class SaEcgTestEnv {
    private static boolean started;

    private SaEcgTestEnv() {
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
        // closing the last dialog must not end the toolkit
        Platform.setImplicitExit(false);
        Path storage = Files.createTempDirectory("semaft-storage");
        System.setProperty(LocalStorageManager.STORAGE_DIR_PROPERTY, storage.toString());
        ServiceLookup.add(station());
        BootstrapSettingsProvider.NETWORK.set(Boolean.FALSE);
        String url = "jdbc:hsqldb:mem:rec" + ProcessHandle.current().pid();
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
        ServiceLookup.add(new ObservableServerConnectionState());
        ServiceLookup.add(new AuditMessageFactory(() -> "station-1", () -> "tester"));
        ServiceLookup.add(new MessageService());
        // a user is logged in who holds every privilege
        ServiceLookup.add(Proxy.newProxyInstance(ISecuritySubject.class.getClassLoader(), new Class<?>[] {ISecuritySubject.class},
                (proxy, method, args) -> method.getReturnType() == boolean.class ? Boolean.TRUE
                        : method.getName().equals("getPrincipal") ? "tester" : null));
        ServiceLookup.add(new SaEcgAcronymProvider());
        ServiceLookup.add(new SaEcgReportModelConverter());
        ObservablePrivileges privileges = new ObservablePrivileges();
        privileges.update();
        ServiceLookup.add(privileges);
        ServiceLookup.add(new StateMachine(Set.of()));
        ServiceLookup.add(new LocalStorageManager());
        ServiceLookup.add(new DatabaseAuditMessageService());
        ServiceLookup.add(new DatabaseMedicationService());
        ServiceLookup.add(new DatabasePatientService());
        ServiceLookup.add(new DatabaseRecordingFileService());
        ServiceLookup.add(new DatabaseRecordingService());
        ServiceLookup.add(new DatabaseVisitService());
        ServiceLookup.add(new DatabaseWorkItemService());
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

    private static IDeviceInfo station() {
        Map<String, Object> answers = Map.of("getApplicationId", "semaft-test", "getVersion", new Version("1.0.1", 1),
                "getDeviceModel", "CS-104", "getDeviceId", "station-1", "getSerialNumberGroups", Set.of());
        return (IDeviceInfo) Proxy.newProxyInstance(IDeviceInfo.class.getClassLoader(), new Class<?>[] {IDeviceInfo.class},
                (proxy, method, args) -> answers.get(method.getName()));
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
