/*
 * Watches the configured import directory for SemaXML files while automatic SemaXML import is
 * enabled and a user is logged in, and turns each message read into an automation command. The
 * directory listener callback and a two-second poll on the task scheduler both end in
 * directoryChanged. That method skips work while the current activity has unsaved changes;
 * otherwise it restarts the state machine at the home screen on the JavaFX thread and queues one
 * command per message. Changes to the import interface, mode or directory call restartService, so
 * start re-checks every precondition each time.
 */
package ch.schiller.semaft.app.external.imp.semaxml;

import ch.schiller.commons.io.DirectoryListener;
import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.recording.semaxml.ISemaXmlImportService;
import ch.schiller.recording.semaxml.SemaXmlFileReader;
import ch.schiller.recording.semaxml.SemaXmlImportFilter;
import ch.schiller.recording.semaxml.exception.ESemaXmlImportError;
import ch.schiller.recording.semaxml.exception.SemaXmlImportException;
import ch.schiller.recording.semaxml.model.SemaXml;
import ch.schiller.security.simple.ISecuritySubject;
import ch.schiller.semaft.activity.SemaXmlImportConfigChecker;
import ch.schiller.semaft.app.automation.ICommandProcessor;
import ch.schiller.semaft.app.statemachine.StateMachineConfigurator;
import ch.schiller.semaft.settings.general.EInitialActivity;
import ch.schiller.semaft.settings.importexport.EImportInterface;
import ch.schiller.semaft.settings.importexport.EImportMode;
import ch.schiller.semaft.settings.importexport.ImportSettings;
import ch.schiller.services.TaskScheduler;
import ch.schiller.ui.IDirtySupport;
import ch.schiller.ui.workflow.WorkflowDataModel;
import ch.schiller.ui.workflow.statemachine.StateMachine;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;

public class SemaXmlImportService implements ISemaXmlImportService, DirectoryListener.IDirectoryChangeCallback {

	private DirectoryListener importListener;

	/**
	 * Volatile because the scheduler thread reads it while start and stop may run on another
	 * thread.
	 */
	private volatile boolean isRunning = false;

	public SemaXmlImportService() {
		// Each change stops the service and starts it again with the new values, so switching the
		// mode away from Automatic leaves it stopped because start fails its checks.
		ImportSettings.INTERFACE.addListener((observable, oldValue, newValue) -> restartService());
		ImportSettings.MODE.addListener((observable, oldValue, newValue) -> restartService());
		ImportSettings.DIRECTORY.addListener((observable, oldValue, newValue) -> restartService());

		// Once the scheduler is shut down, no poll is scheduled and only the directory listener
		// triggers imports.
		if (!TaskScheduler.getInstance().isShutdown()) {
			TaskScheduler.getInstance().scheduleWithFixedDelay(() -> {
				if (isRunning) {
					try {
						directoryChanged(null); // polls the import directory every 2 seconds while the service is running
					} catch (Exception e) {
						// keep the periodic poll alive; the next run tries again
					}
				}
			}, 2, 2, TimeUnit.SECONDS);
		}
	}

	/**
	 * Converts the message into a command and hands it to the command processor.
	 */
	public void processMessage(SemaXml message, boolean shutdownAfterCommandExecution) {
		// A SemaXmlImportException from command creation passes through unchanged so its specific
		// error reaches the caller; any other exception is wrapped as UnknownError.
		try {
			ICommandProcessor processor = ServiceLookup.lookup(ICommandProcessor.class);
			processor.addCommand(
					new SemaXmlImporter().createCommand(message, shutdownAfterCommandExecution)
			);
		} catch (SemaXmlImportException ex) {
			throw ex;
		} catch (Exception e) {
			throw new SemaXmlImportException(ESemaXmlImportError.UnknownError, e);
		}
	}

	public boolean isRunning() {
		return isRunning;
	}

	@Override
	public boolean start() {
		// When a precondition fails nothing changes and the current state is returned, so a second
		// call while running returns true without creating another listener.
		if (canStartService()) {
			Path importDir = Paths.get(ImportSettings.DIRECTORY.get());
			importListener = new DirectoryListener(
					importDir,
					new DirectoryListener.FilteredDirectoryChangeCallback(new SemaXmlImportFilter(), this)
			);
			importListener.startListening();
			isRunning = true;
		}

		return isRunning();
	}

	/**
	 * The && chain short-circuits, so the current activity is tested for null before its type is
	 * read, and the configuration check runs only when every earlier condition holds.
	 */
	private boolean canStartService() {
		return !isRunning() &&
				   ImportSettings.MODE.get() == EImportMode.Automatic &&
				   ImportSettings.INTERFACE.get() == EImportInterface.SemaXML &&
				   ServiceLookup.lookup(ISecuritySubject.class).isAuthenticated() &&
				   !ServiceLookup.lookup(ISecuritySubject.class).isLocked() && // not locked
				   (ServiceLookup.lookup(StateMachine.class).currentActivityProperty().get() == null ||
						ServiceLookup.lookup(StateMachine.class).currentActivityProperty().get().getActivityType() != EInitialActivity.ParameterStart) && // not parameter recording
				   new SemaXmlImportConfigChecker().isSemaXMLImportSettingOK(); // all settings in place
	}

	@Override
	public void stop() {
		// The guard makes stop harmless when the service never started, since importListener is
		// only non-null while running.
		if (isRunning) {
			importListener.stopListening();
			importListener = null;
			isRunning = false;
		}
	}

	public void directoryChanged(Path ignored) {

		// With no activities yet, the method returns before reading the import directory.
		if (ServiceLookup.lookup(StateMachine.class).getActivities().isEmpty()) {
			return;
		}

		WorkflowDataModel currentModel = null;
		if (ServiceLookup.lookup(StateMachine.class).currentActivityProperty().get() != null) {
			currentModel = ServiceLookup.lookup(StateMachine.class).currentActivityProperty().get().getDataModel();
		}

		// if someone is doing something
		if ((currentModel instanceof IDirtySupport) && ((IDirtySupport) currentModel).isDirty()) {
			return;
		}

		SemaXmlFileReader reader = new SemaXmlFileReader(Paths.get(ImportSettings.DIRECTORY.get()));
		List<SemaXml> messages = reader.getMessages(1, true);

		if (messages.isEmpty()) {
			return;
		}

		// Files are read on the calling thread, but the state machine is only touched on the
		// JavaFX thread. If stop returns false, the messages already read are not processed here.
		Platform.runLater(() -> {
			if (ServiceLookup.lookup(StateMachine.class).stop()) {
				ServiceLookup.lookup(StateMachine.class)
						.start(
								EInitialActivity.HomeScreen,
								new StateMachineConfigurator().createActivities()
						);

				for (SemaXml message : messages) {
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
