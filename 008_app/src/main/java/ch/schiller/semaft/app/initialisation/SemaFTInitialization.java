/*
 * Runs application startup in two phases off the JavaFX application thread. InitializationTask
 * starts a fixed sequence of initializers through a new InitializerManager and then registers that
 * manager in ServiceLookup. If that task fails, an error dialog is shown and the application shuts
 * down. On success, a PostInitThread runs the persistence and lookup tasks in parallel, calls
 * postInit on the registered manager for five initializers, may wait for the server, and finally
 * schedules onSuccess on the JavaFX thread.
 */
package ch.schiller.semaft.app.initialisation;

import ch.schiller.commons.I18N;
import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.semaft.activity.parameterstart.StartParameter;
import ch.schiller.semaft.base.BootstrapSettingsProvider;
import ch.schiller.semaft.base.ESemaMode;
import ch.schiller.semaft.init.SingleApplicationInitializer;
import ch.schiller.semaft.init.logging.LoggingInitializer;
import ch.schiller.semaft.init.programdata.ProgramDataInitializer;
import ch.schiller.semaserver.util.ServerConnectionUtil;
import ch.schiller.services.IShutdown;
import ch.schiller.ui.FTDialog;

import java.util.concurrent.ExecutionException;

import javafx.application.Platform;
import javafx.concurrent.Task;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The initialization logic of the application setup.
 *
 */
public final class SemaFTInitialization {

    private static final Logger LOG = LoggerFactory.getLogger(SemaFTInitialization.class);

    /**
     * The scene and start parameters are handed to the InitializerManager. onSuccess runs on the
     * JavaFX thread, and only after post-initialization has finished.
     */
    private final Scene mainScene;
    private final StartParameter startParams;
    private final Runnable onSuccess;

    public SemaFTInitialization(Scene mainScene, StartParameter startParams, Runnable onSuccess) {
        this.mainScene = mainScene;
        this.startParams = startParams;
        this.onSuccess = onSuccess;
    }

    /**
     * Initializes the application.
     */
    public void init() {
        Task<Void> initialization = new InitializationTask();
        // Task success and failure handlers run on the JavaFX thread, so the post-init work, which
        // joins threads and sleeps, is moved to its own thread.
        initialization.setOnSucceeded(event -> new Thread(this::startPostInitTasks, "PostInitThread").start());
        initialization.setOnFailed(event -> {
            LOG.error("Initialization task failed", initialization.getException());
            FTDialog dialog = new FTDialog(I18N.translate(SemaFTInitialization.class, "InitError.Title"),
                    initialization.getException().getMessage(), Alert.AlertType.ERROR, "InitializationErrorDialog");
            ButtonType okButton = new ButtonType(I18N.translate(SemaFTInitialization.class, "InitError.OkButton"),
                    ButtonBar.ButtonData.OK_DONE);
            dialog.addButton(okButton, "OkButton");
            dialog.getDialogPane().getStylesheets().add("/styles/param_start_help_dialog.css");
            // Blocks until the user dismisses the dialog, so the shutdown below runs only
            // afterwards.
            dialog.showAndWait();
            ServiceLookup.lookup(IShutdown.class).shutdown(true);
        });
        // Running the task on a plain thread keeps the startup initializers from blocking the
        // JavaFX thread.
        new Thread(initialization, "InitializationThread").start();
    }

    private void startPostInitTasks() {
        long start = System.currentTimeMillis();
        LOG.debug("starting post init");
        PersistenceInitializationTask persistenceInit = new PersistenceInitializationTask();
        persistenceInit.setOnFailed(event -> {
            LOG.error("Persistance Initialization task failed", persistenceInit.getException());
            ServiceLookup.lookup(IShutdown.class).shutdown(true);
        });
        persistenceInit.setOnSucceeded(event -> LOG.debug("persistence init finished"));

        LookupInitializationTask lookupInit = new LookupInitializationTask();
        lookupInit.setOnFailed(event -> LOG.error("Lookup Initialization task failed", lookupInit.getException()));
        lookupInit.setOnSucceeded(event -> LOG.debug("lookup init finished"));

        Thread persistenceInitThread = new Thread(persistenceInit, "PersistenceInitThread");
        Thread lookupInitThread = new Thread(lookupInit, "LookupInitThread");

        persistenceInitThread.start();
        lookupInitThread.start();

        // Waits for both tasks. get then rethrows a persistence failure as ExecutionException, so
        // post-init is skipped, and the shutdown for that case comes from the onFailed handler. A
        // lookup failure is only logged, and after an interrupt, which is also logged, post-init
        // still continues.
        try {
            persistenceInitThread.join();
            lookupInitThread.join();
            persistenceInit.get();
        } catch (InterruptedException e) {
            LOG.error("Post initialization failed", e);
        } catch (ExecutionException e) {
            return;
        }

        // post settings init
        ServiceLookup.lookup(InitializerManager.class).postInit(SettingsInitializer.class);
        // Each call looks up the manager that InitializationTask registered, so this only works
        // after that task succeeded. An exception from any postInit ends this thread before
        // onSuccess is scheduled.
        ServiceLookup.lookup(InitializerManager.class).postInit(NetworkInitializer.class);
        ServiceLookup.lookup(InitializerManager.class).postInit(SettingsLookupInitializer.class);
        ServiceLookup.lookup(InitializerManager.class).postInit(LookupInitializer.class);
        ServiceLookup.lookup(InitializerManager.class).postInit(ServiceInitializer.class);

        long end = System.currentTimeMillis();
        LOG.info("Initialization finished, post initialization took {} ms", end - start);

        // Passing start counts the time post-init already took against the startup delay.
        waitForInitDelay(start);

        Platform.runLater(onSuccess);
    }

    private void waitForInitDelay(long start) {
        if (ESemaMode.getCurrent() == ESemaMode.SEMA) {
            return;
        }
        // The null check comes first because NETWORK holds a Boolean that may be unset; unset and
        // false both skip the wait.
        if (BootstrapSettingsProvider.NETWORK.get() == null || !BootstrapSettingsProvider.NETWORK.get()) {
            return;
        }
        // Example: a delay setting of 10 gives 10000 ms. With 3500 ms already used, waitTime is
        // 6500, and the loop sleeps at most seven times (6500, 5500, ... 500, then -500), leaving
        // early as soon as the server is reachable.
        int delay = BootstrapSettingsProvider.STARTUP_DELAY.get() * 1000;
        int initTimeUsed = (int) (System.currentTimeMillis() - start);
        int waitTime = delay - initTimeUsed;

        try {
            while (waitTime > 0 && !ServerConnectionUtil.isServerReachable()) {
                Thread.sleep(1000);
                waitTime -= 1000;
            }
        } catch (InterruptedException ex) {
            LOG.error("Interrupted during initialization", ex);
            // Restores the interrupt flag; the method then returns and onSuccess is still
            // scheduled.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Starts the initializers in the listed order on the initialization thread. Any exception
     * fails the task and triggers the error dialog in init, and the manager is added to
     * ServiceLookup only after every startup has returned.
     */
    private class InitializationTask extends Task<Void> {

        @Override
        protected Void call() throws Exception {
            LOG.debug("starting init");
            InitializerManager manager = new InitializerManager(mainScene, startParams);
            manager.startupInitializer(ProgramDataInitializer.class);
            manager.startupInitializer(LoggingInitializer.class);
            manager.startupInitializer(SettingsInitializer.class);
            manager.startupInitializer(SingleApplicationInitializer.class);
            manager.startupInitializer(ApplicationTitleInitializer.class);
            manager.startupInitializer(DisplayFilterInitializer.class);
            manager.startupInitializer(LicenseInitializer.class);
            manager.startupInitializer(CssInitializer.class);
            manager.startupInitializer(ServiceInitializer.class);

            ServiceLookup.add(manager);
            LOG.debug("finished init");
            return null;
        }
    }
}
