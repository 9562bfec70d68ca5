package ch.schiller.semaft.base.services;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.services.TaskScheduler;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.concurrent.Service;
import javafx.concurrent.Task;

/**
 * JavaFX {@link Service} that synchronizes the audit messages as soon as a user logged in. So the log file from
 * the user is uploaded to the server. Checks once a minute if there are user logged in. Only do something again if the
 * actual synchronization has been finished.
 **/
public final class SyncAuditMessageService extends Service<Void> {

    /**
     * With a delay of 0, the first run starts right away, then every 60 seconds.
     */
    private static final Duration INTERVAL = Duration.ofMinutes(1);

    private SyncAuditMessageService() {
        //Execute first synchronization after startup
        TaskScheduler.getInstance().scheduleAtFixedRate(this::execute, 0, INTERVAL.getSeconds(), TimeUnit.SECONDS);
    }

    /**
     * Start this service. This will schedule the timer which periodically synchronizes the audit messages with the server.
     * <p>
     * If the service has already been started, subsequent invocations of this method will have no effect.
     */
    public static void startup() {
        // This guard means only one instance is registered, so only one schedule is ever created.
        if (ServiceLookup.exists(SyncAuditMessageService.class)) {
            return;
        }
        ServiceLookup.add(new SyncAuditMessageService());
    }

    private void execute() {
        // The Service is started on the FX thread; skipping while it is running keeps sync runs
        // from overlapping.
        Platform.runLater(() -> {
            if (!this.isRunning()) {
                this.restart();
            }
        });
    }

    @Override
    protected Task<Void> createTask() {
        return new SyncAuditMessageTask();
    }

}
