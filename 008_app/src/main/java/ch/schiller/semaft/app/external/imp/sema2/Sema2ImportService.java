package ch.schiller.semaft.app.external.imp.sema2;

import ch.schiller.commons.io.DirectoryListener;
import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.recording.sema2.exception.Sema2Exception;
import ch.schiller.recording.sema2.importer.ISema2ImportService;
import ch.schiller.recording.sema2.importer.Sema2ImportFileReader;
import ch.schiller.recording.sema2.message.Sema2PatientMessage;
import ch.schiller.recording.sema2.util.Sema2ImportFilenameFilter;
import ch.schiller.security.simple.ISecuritySubject;
import ch.schiller.semaft.app.automation.ICommandProcessor;
import ch.schiller.semaft.app.statemachine.StateMachineConfigurator;
import ch.schiller.semaft.settings.general.EInitialActivity;
import ch.schiller.semaft.settings.importexport.EImportInterface;
import ch.schiller.semaft.settings.importexport.EImportMode;
import ch.schiller.semaft.settings.importexport.ImportSettings;
import ch.schiller.services.TaskScheduler;
import ch.schiller.ui.IDirtySupport;
import ch.schiller.ui.workflow.Activity;
import ch.schiller.ui.workflow.WorkflowDataModel;
import ch.schiller.ui.workflow.statemachine.StateMachine;

import java.nio.charset.Charset;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;

/**
 * Service to import sema2 files.
 *
 */
public final class Sema2ImportService implements ISema2ImportService,
    DirectoryListener.IDirectoryChangeCallback {

    private final Sema2ConfigProvider configProvider = new Sema2ConfigProvider();
    private DirectoryListener importListener;
    private volatile boolean isRunning = false;

    public Sema2ImportService() {
        // make sure the service is being restarted if sema2 relevant settings are changing
        ImportSettings.INTERFACE.addListener((observable, oldValue, newValue) -> restartService());
        ImportSettings.MODE.addListener((observable, oldValue, newValue) -> restartService());
        ImportSettings.DIRECTORY.addListener((observable, oldValue, newValue) -> restartService());

        // periodic rescan for Sema2 files to make sure no files are missed
        if (!TaskScheduler.getInstance().isShutdown()) {
            // First run after 2 seconds, then every 2 seconds after the previous run ends. The
            // task is never cancelled by stop; it only does nothing while isRunning is false.
            TaskScheduler.getInstance()
                .scheduleWithFixedDelay(() -> {
                    // only scan while the service is running
                    if (isRunning) {
                        try {
                            // The path argument is ignored, and the whole import directory is read.
                            directoryChanged(null);
                        } catch (Exception e) {
                            // keep the periodic rescan alive; the next run tries again
                        }
                    }
                }, 2, 2, TimeUnit.SECONDS);
        }
    }

    @Override
    public boolean isRunning() {
        return isRunning;
    }

    @Override
    public void processMessage(Sema2PatientMessage message, boolean shutdownAfterCommandExecution) {
        try {
            final ICommandProcessor processor = ServiceLookup.lookup(ICommandProcessor.class);
            processor.addCommand(new Sema2PatientImporter().createCommand(message, shutdownAfterCommandExecution));
        } catch (Sema2Exception ex) {
            // Rethrown as is so an existing Sema2Exception is not wrapped a second time; any other
            // failure, including the lookup, is wrapped with the file path.
            throw ex;
        } catch (Exception e) {
            throw new Sema2Exception("Sema2 Import for file [" + message.getFilePath() + "] failed", e);
        }
    }

    @Override
    public boolean start() {
        // do not allow to run multiple services!
        if (canStartService()) {
            Path importDir = Paths.get(configProvider.getImportDirectory());
            // a directory listener to be informed when sema2 files are available in the import directory.
            importListener = new DirectoryListener(importDir,
                new DirectoryListener.FilteredDirectoryChangeCallback(new Sema2ImportFilenameFilter(), this));
            importListener.startListening();
            // Set only after the listener has started, so an exception above leaves the service
            // marked as not running.
            isRunning = true;
        }
        return isRunning();
    }

    private boolean canStartService() {
        // Needs automatic mode, the Sema2 interface, valid import settings, an authenticated and
        // unlocked user, and no current activity of type ParameterStart.
        return !isRunning()
            && ImportSettings.MODE.get() == EImportMode.Automatic
            && ImportSettings.INTERFACE.get() == EImportInterface.Sema2
            && configProvider.isImportSettingOK()
            && ServiceLookup.lookup(ISecuritySubject.class).isAuthenticated()
            && !ServiceLookup.lookup(ISecuritySubject.class).isLocked()
            && (ServiceLookup.lookup(StateMachine.class).currentActivityProperty().get() == null
                || ((Activity) ServiceLookup.lookup(StateMachine.class).currentActivityProperty().get()).getActivityType() != EInitialActivity.ParameterStart);
    }

    @Override
    public void stop() {
        // Calling stop while stopped does nothing, which lets restartService call it
        // unconditionally.
        if (isRunning) {
            importListener.stopListening();
            importListener = null;
            isRunning = false;
        }
    }

    @Override
    public void directoryChanged(Path ignored) {
        // there might be no activity when re-scanning because then state machine is not started
        if (ServiceLookup.lookup(StateMachine.class).getActivities().isEmpty()) {
            return;
        }

        // do not interrupt unsaved work in the current activity
        WorkflowDataModel currentModel = null;
        if (ServiceLookup.lookup(StateMachine.class).currentActivityProperty().get() != null) {
            currentModel = ((Activity) ServiceLookup.lookup(StateMachine.class).currentActivityProperty().get())
                .getDataModel();
        }

        // only import a sema2 file if current dataModel is not available or not dirty
        if (currentModel instanceof IDirtySupport && ((IDirtySupport) currentModel).isDirty()) {
            return;
        }

        // now we can process all files but only one at a time!
        Sema2ImportFileReader reader = new Sema2ImportFileReader(
            Paths.get(configProvider.getImportDirectory()), Charset.forName(configProvider.getCharset()));

        // batch size is 1 so that only one patient is handled at a time
        List<Sema2PatientMessage> messages = reader.getPatientMessages(1, true);
        if (messages.isEmpty()) {
            return;
        }
        // Stopping and restarting the state machine and queueing the commands run on the JavaFX
        // thread. If stop returns false, the read messages are not queued in this pass.
        Platform.runLater(() -> {
            // restart the state machine and let the import service execute the available message
            if (ServiceLookup.lookup(StateMachine.class).stop()) {
                ServiceLookup.lookup(StateMachine.class).start(EInitialActivity.HomeScreen, new StateMachineConfigurator().createActivities());
                for (Sema2PatientMessage message : messages) {
                    // Imports from the directory never ask for shutdown after the command.
                    processMessage(message, false);
                }
            }
        });
    }

    private void restartService() {
        stop();
        start();
    }
}
