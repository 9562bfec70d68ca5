package ch.schiller.semaft.base.services;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.services.TaskScheduler;

import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.concurrent.Service;
import javafx.concurrent.Task;
import javafx.util.Pair;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * JavaFX {@link Service} which synchronizes local modifications and file changes to the main server.
 * <p>
 * This service is scheduled every INTERVAL.
 */
public final class SyncRecordingService extends Service<Void> {

    /**
     * One minute, with the first run starting immediately after startup.
     */
    private static final Pair<Integer, TimeUnit> INTERVAL = new Pair<>(1, TimeUnit.MINUTES);

    private static final Logger LOG = LoggerFactory.getLogger(SyncRecordingService.class);

    private SyncRecordingService() {
        //Hide constructor, use startup() method to create an instance
    }

    /**
     * Start this service. This will schedule the timer which will run a synchronization task periodically.
     * <p>
     * If the service has already been started, subsequent invocations of this method will have no effect.
     */
    public static void startup() {
        // This guard means only one instance is registered and only one schedule is created.
        if (ServiceLookup.exists(SyncRecordingService.class)) {
            return;
        }

        ServiceLookup.add(new SyncRecordingService());
        TaskScheduler.getInstance().scheduleAtFixedRate(() -> {
            try {
                // Looked up on each tick rather than captured, so every run uses the registered
                // instance.
                final SyncRecordingService syncService = ServiceLookup.lookup(SyncRecordingService.class);
                Platform.runLater(() -> {
                    // The Service is started on the FX thread; skipping while it is running keeps
                    // sync runs from overlapping.
                    if (!syncService.isRunning()) {
                        syncService.restart();
                    }
                });
            } catch (final Exception e) {
                LOG.error("Error syncing recordings", e);
            } }, 0, INTERVAL.getKey(), INTERVAL.getValue());
    }

    @Override
    protected Task<Void> createTask() {
        return new SyncRecordingTask();
    }

    /**
     * Trigger the synchronization by starting this service.
     * <p>
     * If the synchronization task already runs, nothing happens. The service is always started on the UI thread.
     */
    public void triggerSync() {
        if (Platform.isFxApplicationThread()) {
            if (!this.isRunning()) {
                this.restart();
            }
        } else {
            // When called from another thread, the call is reposted to the FX thread, where the
            // running check and restart take place.
            Platform.runLater(this::triggerSync);
        }
    }

}
