/*
 * Builds, once per JVM, the environment the settings tests run in. It starts the JavaFX toolkit
 * and creates an in-memory HSQLDB database migrated by Liquibase. It joins a bootstrap properties
 * file in a temp directory with a cached store kept in that database. It also registers device
 * info, a licence, privileges and a security subject that grants everything. Tests call setUp
 * first, change settings on the FX thread through fx, call persist on the returned settings, and
 * then read the results with stored or storedAll straight from the SETTINGS table over JDBC.
 */
package ch.schiller.semaft.settings;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.deviceinfo.IDeviceInfo;
import ch.schiller.deviceinfo.ISerialNumber;
import ch.schiller.deviceinfo.Version;
import ch.schiller.license.model.EOption;
import ch.schiller.persistence.database.jpa.impl.DatabaseAuditMessageService;
import ch.schiller.persistence.database.jpa.impl.DatabaseDepartmentService;
import ch.schiller.persistence.database.jpa.impl.DatabaseRoleService;
import ch.schiller.persistence.database.jpa.impl.DatabaseUserManagementService;
import ch.schiller.persistence.spi.ILicenseService;
import ch.schiller.security.simple.ISecuritySubject;
import ch.schiller.semaft.base.BootstrapSettingsProvider;
import ch.schiller.services.ObservablePrivileges;
import ch.schiller.persistence.database.jpa.impl.DatabaseSettingsService;
import ch.schiller.services.settings.BootstrapSettings;
import ch.schiller.services.settings.CachedSettings;

import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.beans.binding.BooleanExpression;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;

import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;

import liquibase.Contexts;
import liquibase.Liquibase;
import liquibase.database.jvm.JdbcConnection;
import liquibase.resource.ClassLoaderResourceAccessor;

/** Test helper: the FX toolkit, an SDS station "CS-104 2.0", its settings and its local database in memory. */
public final class SettingsTestSupport {

    /**
     * A named in-memory database: every connection to this URL within the JVM reaches the same
     * data, which is how stored and storedAll see what the settings service wrote.
     */
    private static final String URL = "jdbc:hsqldb:mem:settingstest";
    /**
     * Built by the first setUp that succeeds and returned by every later call; null means it is
     * not built yet.
     */
    private static CascadedSettings settings;
    /**
     * Set together with settings, so storedAll needs setUp to have run first.
     */
    private static Path bootstrapFile;

    private SettingsTestSupport() {
    }

    /** Settings as SettingsInitializer joins them: bootstrap file and cached store, kept in the local database. */
    public static synchronized CascadedSettings setUp() {
        // Platform.startup may run only once per JVM and throws IllegalStateException on a second
        // call, which is ignored so every test class can call setUp.
        try {
            Platform.startup(() -> { });
        } catch (IllegalStateException e) {
            // Toolkit already initialized
        }
        // Without this, closing the last window, as the dialog tests do, would end the FX toolkit,
        // and later fx jobs would never run.
        Platform.setImplicitExit(false);
        if (settings == null) {
            try {
                // database() returns at once when an entity manager factory is already registered,
                // so a database made earlier is reused.
                database();
                // A fresh temp directory per JVM; the file itself need not exist yet, which
                // storedAll allows for.
                bootstrapFile = Files.createTempDirectory("settings").resolve("bootstrapsettings.properties");
                settings = new CascadedSettings(new BootstrapSettings(bootstrapFile), new CachedSettings());
            } catch (Exception e) {
                // The exception is wrapped unchecked so @BeforeAll methods can call setUp without
                // a throws clause; settings stays null, so a later call tries again.
                throw new IllegalStateException(e);
            }
            ServiceLookup.add(new TestDeviceInfo());
            ServiceLookup.add(settings);
            settings.setDeviceIdProperty(BootstrapSettingsProvider.DEVICE_ID);
            // A constant true binding marks the settings as initialized from the start.
            settings.setInitializedBinding(BooleanExpression.booleanExpression(new SimpleBooleanProperty(true)));
            settings.setService(new DatabaseSettingsService());
            ServiceLookup.add(new TestLicense());
            ObservablePrivileges privileges = new ObservablePrivileges();
            ServiceLookup.add(privileges);
            // ISecuritySubject is implemented by a dynamic proxy whose every call is answered by
            // admin.
            ServiceLookup.add(Proxy.newProxyInstance(SettingsTestSupport.class.getClassLoader(),
                    new Class<?>[] { ISecuritySubject.class }, SettingsTestSupport::admin));
            privileges.update();
            // With network off, providers whose pages need network offer none;
            // SettingsPageProvidersTest expects this of ConnectivitySettingsProvider.
            BootstrapSettingsProvider.NETWORK.set(false);
        }
        return settings;
    }

    /** Everything stored: the bootstrap file and the settings table. */
    public static String storedAll() throws Exception {
        // Lines starting with # are blanked, so comments written with the file, such as a header,
        // do not make two otherwise equal snapshots differ.
        StringBuilder all = new StringBuilder(Files.exists(bootstrapFile) ? Files.readString(bootstrapFile).replaceAll("(?m)^#.*$", "") : "");
        try (Connection connection = DriverManager.getConnection(URL, "SA", "");
                ResultSet rows = connection.createStatement().executeQuery("SELECT SCOPE, SETTING_KEY, SETTING_VALUE FROM SETTINGS ORDER BY SCOPE, SETTING_KEY")) {
            while (rows.next()) {
                // Each row becomes a line of the form scope/key=value; a null column is appended
                // as "null".
                all.append(rows.getString(1)).append('/').append(rows.getString(2)).append('=').append(rows.getString(3)).append('\n');
            }
        }
        return all.toString();
    }

    /** The value the settings table holds for the key in any scope, or null. */
    public static String stored(String keyName) throws Exception {
        try (Connection connection = DriverManager.getConnection(URL, "SA", "");
                PreparedStatement query = connection.prepareStatement("SELECT SETTING_VALUE FROM SETTINGS WHERE SETTING_KEY = ?")) {
            query.setString(1, keyName);
            try (ResultSet rows = query.executeQuery()) {
                // Only the first matching row is read; null means that no scope holds the key.
                return rows.next() ? rows.getString(1) : null;
            }
        }
    }

    /** The local database in memory, made with the program's changelog, and its services. */
    public static synchronized void database() throws Exception {
        // A registered entity manager factory marks the database as already made, so the migration
        // and service registration happen once per JVM.
        if (ServiceLookup.exists(EntityManagerFactory.class)) {
            return;
        }
        // The in-memory database outlives this connection, so the migrated schema is still there
        // for the entity manager factory created next.
        try (Connection connection = DriverManager.getConnection(URL, "SA", "")) {
            // Only changesets with no context or with the "production" context are applied.
            new Liquibase("ch/schiller/persistence/changelog/client/db.client.changelog-master.xml",
                    new ClassLoaderResourceAccessor(), new JdbcConnection(connection)).update(new Contexts("production"));
        }
        // The persistence unit gets the same URL and credentials, so JPA works on the database the
        // migration built.
        ServiceLookup.add(Persistence.createEntityManagerFactory("semaft-pu", Map.of(
                "javax.persistence.jdbc.driver", "org.hsqldb.jdbcDriver", "javax.persistence.jdbc.url", URL,
                "javax.persistence.jdbc.user", "SA", "javax.persistence.jdbc.password", "")));
        ServiceLookup.add(new DatabaseUserManagementService());
        ServiceLookup.add(new DatabaseRoleService());
        ServiceLookup.add(new DatabaseDepartmentService());
        ServiceLookup.add(new DatabaseAuditMessageService());
    }

    /** The security subject of the tests: "admin", logged in, with every permission. */
    private static Object admin(Object proxy, Method method, Object[] args) {
        // Calls are matched by method name only, so overloads share one answer; any other method,
        // void ones included, gets null.
        switch (method.getName()) {
            case "getPrincipal":
            case "getName":
                return "admin";
            case "isAuthenticated":
            case "hasPermissions":
            case "hasRoles":
            case "logout":
                return true;
            case "isLocked":
            case "lock":
                return false;
            case "getRoles":
                return Set.of();
            default:
                return null;
        }
    }

    /**
     * Runs the job on the FX application thread and blocks the caller until it ends, for at most
     * 60 seconds, after which a TimeoutException is thrown. An exception from the job is rethrown
     * as it was, and any other Throwable is wrapped in an AssertionError. Called from the FX
     * thread itself, it would wait on a job queued behind it until the timeout.
     */
    public static <T> T fx(Callable<T> job) throws Exception {
        CompletableFuture<T> result = new CompletableFuture<>();
        Platform.runLater(() -> {
            try {
                result.complete(job.call());
            } catch (Throwable t) {
                result.completeExceptionally(t);
            }
        });
        try {
            return result.get(60, TimeUnit.SECONDS);
        } catch (java.util.concurrent.ExecutionException e) {
            if (e.getCause() instanceof Exception) {
                throw (Exception) e.getCause();
            }
            throw new AssertionError(e.getCause());
        }
    }

    /**
     * Overload for jobs without a result; because the lambda returns null, it resolves to the
     * Callable form.
     */
    public static void fx(ThrowingRunnable job) throws Exception {
        fx(() -> {
            job.run();
            return null;
        });
    }

    /**
     * Like Runnable but allowed to throw checked exceptions, so test lambdas can call methods that
     * throw.
     */
    public interface ThrowingRunnable {
        void run() throws Exception;
    }

    /**
     * Fixed device identity for the tests; the serial number proxy answers every int-returning
     * method with 1 and every other method with the same string.
     */
    private static final class TestDeviceInfo implements IDeviceInfo {
        @Override
        public String getApplicationId() {
            return "SDS";
        }

        @Override
        public Version getVersion() {
            return new Version("2.0", 200);
        }

        @Override
        public String getDeviceModel() {
            return "CS-104";
        }

        @Override
        public String getDeviceId() {
            return "station-1";
        }

        @Override
        public ISerialNumber getSerialNumber() {
            return (ISerialNumber) Proxy.newProxyInstance(SettingsTestSupport.class.getClassLoader(),
                    new Class<?>[] { ISerialNumber.class }, (proxy, method, args) -> method.getReturnType() == int.class ? 1 : "104.00001");
        }

        @Override
        public Set<Integer> getSerialNumberGroups() {
            return Set.of();
        }

        @Override
        public String getHardwareDeviceId() {
            return null;
        }

        @Override
        public String getHardwareRevision() {
            return null;
        }
    }

    /** The test's own licence: grants every option. */
    private static final class TestLicense implements ILicenseService {
        @Override
        public void loadLicense() {
        }

        @Override
        public void releaseLicense() {
        }

        /**
         * The set and both per-option queries all report every option as held, while the load,
         * release, import and key methods do nothing.
         */
        @Override
        public Set<EOption> getOptions() {
            return EnumSet.allOf(EOption.class);
        }

        @Override
        public ReadOnlyBooleanProperty optionProperty(EOption option) {
            return new SimpleBooleanProperty(true);
        }

        @Override
        public boolean hasOption(EOption option) {
            return true;
        }

        @Override
        public LocalDate getExpirationDate() {
            return null;
        }

        @Override
        public boolean isTrialLicense() {
            return false;
        }

        @Override
        public void importLicenseFile(Path licenseFile) {
        }

        @Override
        public void setLicenseKey(String licenseKey) {
        }
    }
}
