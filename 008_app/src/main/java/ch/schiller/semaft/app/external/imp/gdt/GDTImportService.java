/*
 * Watches the configured import directory for GDT files and turns each message read into a command
 * for the command processor. The constructor ties five import settings to a stop-then-start
 * restart. It also schedules a two-second poll that calls directoryChanged while the service runs,
 * alongside the DirectoryListener callbacks. start creates and starts the listener only when
 * canStartService allows it, and stop tears it down. The volatile isRunning flag is shared by the
 * UI-side settings listeners, the scheduler thread and the listener. directoryChanged skips work
 * when there are no activities or unsaved data. Otherwise it reads messages, then on the JavaFX
 * thread restarts the state machine at the home screen and dispatches each message to the first
 * importer that supports it.
 */
package ch.schiller.semaft.app.external.imp.gdt;

import ch.schiller.commons.io.DirectoryListener;
import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.recording.gdt.exception.GDTException;
import ch.schiller.recording.gdt.exception.GDTImportException;
import ch.schiller.recording.gdt.importer.EGDTImportError;
import ch.schiller.recording.gdt.importer.GDTImportFileReader;
import ch.schiller.recording.gdt.importer.IGDTImportService;
import ch.schiller.recording.gdt.message.GDTMessage;
import ch.schiller.recording.gdt.util.GDTSenderFilter;
import ch.schiller.security.simple.ISecuritySubject;
import ch.schiller.semaft.app.automation.ICommandProcessor;
import ch.schiller.semaft.app.statemachine.StateMachineConfigurator;
import ch.schiller.semaft.settings.general.EInitialActivity;
import ch.schiller.semaft.settings.importexport.EImportInterface;
import ch.schiller.semaft.settings.importexport.EImportMode;
import ch.schiller.semaft.settings.importexport.ImportSettings;
import ch.schiller.semaft.settings.importexport.gdt.GdtSema2Settings;
import ch.schiller.services.TaskScheduler;
import ch.schiller.ui.IDirtySupport;
import ch.schiller.ui.workflow.WorkflowDataModel;
import ch.schiller.ui.workflow.statemachine.StateMachine;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;

/**
 * The Class GDTImportService.
 */
public final class GDTImportService implements IGDTImportService, DirectoryListener.IDirectoryChangeCallback {

    /** The config provider. */
    private final GdtConfigProvider configProvider = new GdtConfigProvider();

    /** The import listener. */
    private DirectoryListener importListener;

    /** The marker for running listener. */
    private volatile boolean isRunning = false;

    /**
     * Instantiates a new gdt import service host.
     */
    public GDTImportService() {

        // Any change to interface, mode, directory, EMR device or device id restarts the service,
        // so the listener picks up the new directory and sender filter, or stops if the new
        // settings no longer allow running.
        ImportSettings.INTERFACE.addListener((observable, oldValue, newValue) -> restartService());
        ImportSettings.MODE.addListener((observable, oldValue, newValue) -> restartService());
        ImportSettings.DIRECTORY.addListener((observable, oldValue, newValue) -> restartService());
        GdtSema2Settings.EMR_DEVICE.addListener((observable, oldValue, newValue) -> restartService());
        GdtSema2Settings.DEVICE_ID.addListener((observable, oldValue, newValue) -> restartService());

        // If the scheduler is already shut down, no poll is registered and imports rely only on
        // listener callbacks.
        if (!TaskScheduler.getInstance().isShutdown()) {

            // Runs first after 2 seconds and then 2 seconds after each run ends. It checks
            // isRunning on each run, so a stopped service skips the work without cancelling the
            // task.
            TaskScheduler.getInstance().scheduleWithFixedDelay(() -> {

                if (isRunning) {

                    try {

                        // The path argument is not used by directoryChanged, so null is passed.
                        directoryChanged(null);
                    } catch (final Exception e) {

                        // keep the periodic poll alive; the next run tries again
                    }
                }
            }, 2, 2, TimeUnit.SECONDS);
        }
    }

    /**
     * Looks up the command processor and queues the command built by the matching importer.
     */
    @Override
    public void processMessage(final GDTMessage message, final boolean shutdownAfterCommandExecution) {

        try {

            final ICommandProcessor processor = ServiceLookup.lookup(ICommandProcessor.class);
            processor.addCommand(getImporter(message).createCommand(message, shutdownAfterCommandExecution));
        } catch (final GDTImportException ex) {

            // Import errors are rethrown as they are, so the specific error is kept and not turned
            // into the generic one below.
            throw ex;
        } catch (final Exception e) {

            // Any other failure, including none of the importers supporting the message, is
            // wrapped with the message's file path in the unknown-error text.
            throw new GDTException(String.format(EGDTImportError.UnknownError.getLogMessage(), message.getFilePath()), e);
        }
    }

    /**
     * Returns the first iGDTImporter component that is able to support the handling of the
     * specified gdt message.
     *
     * @param gdtMessage The parsed gdt message that should be imported.
     * @return iGdtImporter The iGdtImporter component that is able to import and handle the message
     */
    private IGDTImporter getImporter(final GDTMessage gdtMessage) {

        // Importers are tried in the order lookupAll returns them, and the first one whose
        // doesSupport is true wins, so overlapping importers depend on that order.
        for (final IGDTImporter gdtImporter : ServiceLookup.lookupAll(IGDTImporter.class)) {

            if (gdtImporter.doesSupport(gdtMessage)) {

                return gdtImporter;
            }
        }

        final String fileName = gdtMessage.getFilePath();
        // No importer matched; the error carries the file path and the message's runtime class
        // name.
        throw new GDTImportException(EGDTImportError.NoIGdtImporterAvailableForType, fileName, gdtMessage.getClass().getSimpleName());
    }

    @Override
    public boolean start() {

        // When the service is already running, canStartService is false and nothing new is
        // created, so a second start keeps the existing listener.
        if (canStartService()) {

            final Path importDir = Paths.get(configProvider.getImportDirectory());
            // Change callbacks reach directoryChanged only through a GDTSenderFilter built from
            // the configured EMR id.
            importListener = new DirectoryListener(importDir,
                new DirectoryListener.FilteredDirectoryChangeCallback(new GDTSenderFilter(configProvider.getEmrId()), this));

            importListener.startListening();
            // The flag is set only after startListening returns, so the poll starts working only
            // once the listener is up; if startListening throws, the flag stays false.
            isRunning = true;
        }
        // Returns true both for a fresh start and when the service was already running; false
        // means a start condition failed.
        return isRunning();
    }

    private boolean canStartService() {

        // To start, all of these must hold: not running, automatic mode, GDT interface, valid
        // import settings, an authenticated and unlocked user, and no current activity of type
        // ParameterStart.
        return !isRunning() && ImportSettings.MODE.get() == EImportMode.Automatic && ImportSettings.INTERFACE.get() == EImportInterface.GDT
                && configProvider.isImportSettingOK() && ServiceLookup.lookup(ISecuritySubject.class).isAuthenticated()
                && !ServiceLookup.lookup(ISecuritySubject.class).isLocked()
                && (ServiceLookup.lookup(StateMachine.class).currentActivityProperty().get() == null
                    || ServiceLookup.lookup(StateMachine.class).currentActivityProperty().get().getActivityType() != EInitialActivity.ParameterStart);
    }

    @Override
    public void stop() {

        // Stopping a service that is not running does nothing, which lets restartService call stop
        // unconditionally.
        if (isRunning) {

            importListener.stopListening();
            // The listener is dropped so the next start builds a new one with the current
            // directory and EMR id.
            importListener = null;
            isRunning = false;
        }
    }

    @Override
    public boolean isRunning() {

        return isRunning;
    }

    @Override
    public void directoryChanged(final Path ignored) {

        // With no activities, nothing is read and the method returns at once.
        if (ServiceLookup.lookup(StateMachine.class).getActivities().isEmpty()) {

            return;
        }

        WorkflowDataModel currentModel = null;
        if (ServiceLookup.lookup(StateMachine.class).currentActivityProperty().get() != null) {

            currentModel = ServiceLookup.lookup(StateMachine.class).currentActivityProperty().get().getDataModel();
        }

        // Unsaved changes in the current activity's data model block the import; the next poll or
        // change event tries again.
        if (currentModel instanceof IDirtySupport && ((IDirtySupport) currentModel).isDirty()) {

            return;
        }

        final List<GDTMessage> gdtMessages = ServiceLookup.lookup(GDTImportFileReader.class).getGdtMessages(1, true);
        // Nothing was read, so the UI is left alone.
        if (gdtMessages.isEmpty()) {

            return;
        }

        // The state machine restart and command dispatch run later on the JavaFX application
        // thread; the calling poll or listener thread returns right away.
        Platform.runLater(() -> {

            // Messages are processed only if the running workflow agrees to stop; if stop returns
            // false, these messages are not processed here.
            if (ServiceLookup.lookup(StateMachine.class).stop()) {

                // The workflow restarts at the home screen with a fresh activity set before any
                // command is queued.
                ServiceLookup.lookup(StateMachine.class).start(EInitialActivity.HomeScreen,
                    new StateMachineConfigurator().createActivities());
                for (final GDTMessage message : gdtMessages) {

                    // Exceptions from processMessage are thrown inside this runLater task, not
                    // back to the poll thread.
                    processMessage(message, false);
                }
            }
        });
    }

    /**
     * Restart service.
     */
    private void restartService() {

        // Stop comes first so start rebuilds the listener from current settings; if start then
        // fails its checks, the service stays stopped until a later restart succeeds.
        stop();
        start();
    }
}
