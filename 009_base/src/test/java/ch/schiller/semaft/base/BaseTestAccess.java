/*
 * Test helpers that put the shared ServiceLookup and the JavaFX toolkit into a known state before
 * a test runs. Each registering method first removes whatever of that service type is already
 * registered, so a test sees only its own device info, licence service or entity manager factory.
 * onFx runs code on the FX thread and hands its result or exception back to the calling test
 * thread. Each database comes from a fresh in-memory HSQLDB that the client changelog has brought
 * up to date.
 */
package ch.schiller.semaft.base;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.deviceinfo.IDeviceInfo;
import ch.schiller.deviceinfo.ISerialNumber;
import ch.schiller.deviceinfo.Version;
import ch.schiller.license.model.EOption;
import ch.schiller.persistence.spi.ILicenseService;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import javafx.application.Platform;
import javafx.beans.property.SimpleBooleanProperty;

import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;

import liquibase.Liquibase;
import liquibase.database.DatabaseFactory;
import liquibase.database.jvm.JdbcConnection;
import liquibase.resource.ClassLoaderResourceAccessor;

/** Test helper: the JavaFX toolkit, the station identity, a test's own licence and an in-memory database with the program's changelog. */
public final class BaseTestAccess {
    private BaseTestAccess() {
    }

    /**
     * Safe to call from every test: a second Platform.startup throws IllegalStateException, which
     * is caught here.
     */
    public static void startFx() {
        try {
            Platform.startup(() -> { });
        } catch (IllegalStateException alreadyStarted) {
            // Toolkit already initialized
        }
        // closing a test's last dialog must not end the toolkit
        Platform.setImplicitExit(false);
    }

    /**
     * Waits at most 30 seconds and throws TimeoutException after that. An exception from the
     * action surfaces as an ExecutionException from get. It must not be called on the FX thread
     * itself, because the queued action could not run while that thread waits.
     */
    public static <T> T onFx(Supplier<T> action) throws Exception {
        CompletableFuture<T> result = new CompletableFuture<>();
        Platform.runLater(() -> {
            try {
                result.complete(action.get());
            } catch (Throwable ex) {
                result.completeExceptionally(ex);
            }
        });
        return result.get(30, TimeUnit.SECONDS);
    }

    /** Registers this station as the given model ("CS-104" is SDS, "SEMA" is SEMA). */
    public static void station(String model) {
        // Removing first keeps exactly one IDeviceInfo, so a lookup cannot return a station left
        // over from an earlier test.
        ServiceLookup.lookupAll(IDeviceInfo.class).forEach(ServiceLookup::remove);
        ServiceLookup.add(new IDeviceInfo() {
            public String getApplicationId() { return "semaft-test"; }
            public Version getVersion() { return new Version("1.0.0", 1); }
            public String getDeviceModel() { return model; }
            public String getDeviceId() { return "station-1"; }
            public ISerialNumber getSerialNumber() {
                return new ISerialNumber() {
                    public String getAsString() { return "1234.56789"; }
                    public String getSequenceNumberAsString() { return "56789"; }
                    public int getSequenceNumber() { return 56789; }
                    public String getNumberGroupAsString() { return "1234"; }
                    public int getNumberGroup() { return 1234; }
                };
            }
            public Set<Integer> getSerialNumberGroups() { return Set.of(1234); }
            public String getHardwareDeviceId() { return "hw-1"; }
            public String getHardwareRevision() { return "1"; }
        });
    }

    /** The test's own licence service, granting exactly the given options. */
    public static void grant(EOption... options) {
        ServiceLookup.lookupAll(ILicenseService.class).forEach(ServiceLookup::remove);
        // EnumSet.of needs a first element and takes the rest as varargs. options[0] therefore
        // appears twice, which a set ignores; with no options the set is empty.
        Set<EOption> granted = options.length == 0 ? EnumSet.noneOf(EOption.class) : EnumSet.of(options[0], options);
        ServiceLookup.add(Proxy.newProxyInstance(BaseTestAccess.class.getClassLoader(), new Class<?>[] {ILicenseService.class},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "hasOption": return granted.contains(args[0]);
                        case "optionProperty": return new SimpleBooleanProperty(granted.contains(args[0]));
                        case "getOptions": return granted;
                        case "isTrialLicense": return false;
                        default: return method.getReturnType() == boolean.class ? false : null;
                    }
                }));
    }

    /** A fresh in-memory database with the program's changelog, registered as the local entity manager factory. */
    public static EntityManagerFactory database() throws Exception {
        // Earlier factories are closed as well as removed, so their connections are released
        // before the new database is registered.
        ServiceLookup.lookupAll(EntityManagerFactory.class).forEach(emf -> {
            emf.close();
            ServiceLookup.remove(emf);
        });
        EntityManagerFactory emf = unregisteredDatabase();
        ServiceLookup.add(emf);
        return emf;
    }

    /** A fresh in-memory database with the program's changelog, such as the server's. */
    public static EntityManagerFactory unregisteredDatabase() throws Exception {
        // The random UUID gives each call its own in-memory database, so tests and the station and
        // server databases never share tables.
        String url = "jdbc:hsqldb:mem:" + UUID.randomUUID() + ";sql.ignore_case=true";
        try (Connection connection = DriverManager.getConnection(url, "SA", "")) {
            // The schema comes from the client changelog, run under the "production" context. The
            // migration connection is closed afterwards, and the factory opens its own connections
            // to the same URL.
            new Liquibase("ch/schiller/persistence/changelog/client/db.client.changelog-master.xml", new ClassLoaderResourceAccessor(),
                    DatabaseFactory.getInstance().findCorrectDatabaseImplementation(new JdbcConnection(connection))).update("production");
        }
        return Persistence.createEntityManagerFactory("semaft-pu", Map.of("javax.persistence.jdbc.url", url,
                "javax.persistence.jdbc.user", "SA", "javax.persistence.jdbc.password", ""));
    }
}
