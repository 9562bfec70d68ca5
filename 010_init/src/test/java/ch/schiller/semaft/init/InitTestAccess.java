/*
 * Test helper shared by the init tests: it starts JavaFX once per JVM, runs code on the FX thread
 * and hands back its result, registers a fake device info, and deletes the program data folders
 * the tests made. Every test domain starts with a prefix holding the process id, which lets
 * deleteDomains find only this JVM's folders.
 */
package ch.schiller.semaft.init;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.deviceinfo.IDeviceInfo;
import ch.schiller.deviceinfo.ISerialNumber;
import ch.schiller.deviceinfo.Version;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;
import java.util.stream.Stream;

import javafx.application.Platform;

/** Test helper: the JavaFX toolkit, a station identity in the lookup and the program data folders of a test domain. */
public final class InitTestAccess {
    /**
     * With the pid in the name, e.g. "test-4711-", separate JVMs sharing one home folder use
     * distinct domain names.
     */
    public static final String DOMAIN_PREFIX = "test-" + ProcessHandle.current().pid() + "-";

    private InitTestAccess() {
    }

    public static void startFx() {
        try {
            // Platform.startup throws IllegalStateException when the toolkit is already running,
            // which happens from the second test on.
            Platform.startup(() -> { });
        } catch (IllegalStateException alreadyStarted) {
            // Toolkit already initialized
        }
        // closing a test's last dialog must not end the toolkit
        Platform.setImplicitExit(false);
    }

    /**
     * Queues the action on the FX thread and blocks the caller for up to 20 seconds. Exceptions
     * come back wrapped in ExecutionException, and a timeout as TimeoutException. Called from the
     * FX thread itself, it blocks until the timeout, because the queued action cannot run
     * meanwhile.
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
        return result.get(20, TimeUnit.SECONDS);
    }

    /** Registers this station as the given model ("CS-104" is SDS, "SEMA" is SEMA) in the given version. */
    public static void station(String model, long versionId) {
        // Every earlier device info is removed first, so lookups see only this one.
        ServiceLookup.lookupAll(IDeviceInfo.class).forEach(ServiceLookup::remove);
        ServiceLookup.add(new IDeviceInfo() {
            public String getApplicationId() { return "semaft-test"; }
            // The version id becomes the last part of the name, e.g. 12 gives "1.0.12" with id 12.
            public Version getVersion() { return new Version("1.0." + versionId, versionId); }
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

    /** Removes the folders of every test domain of this JVM below the Linux program data roots. */
    public static void deleteDomains() throws IOException {
        // Both roots lie under user.home, at ".semaft/app" and ".semaft/user"; a root that does
        // not exist is skipped.
        for (Path root : new Path[] {Paths.get(System.getProperty("user.home"), ".semaft", "app"), Paths.get(System.getProperty("user.home"), ".semaft", "user")}) {
            if (!Files.isDirectory(root)) {
                continue;
            }
            try (Stream<Path> domains = Files.list(root)) {
                // The stream is turned into an Iterable through its iterator so the loop body may
                // throw IOException, which a forEach lambda could not.
                for (Path domain : (Iterable<Path>) domains.filter(p -> p.getFileName().toString().startsWith(DOMAIN_PREFIX))::iterator) {
                    try (Stream<Path> tree = Files.walk(domain)) {
                        // Reverse order puts children before their parents, so each folder is
                        // empty when its turn comes; a failed delete is ignored.
                        tree.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
                    }
                }
            }
        }
    }
}
