/*
 * Shows the error records read from the application log in a list, and reloads them each time the
 * view resumes. onCreate builds the reader service on the log path, creates the list and wires the
 * service's success and failure handlers. onResume restarts the service, which then either refills
 * the list or shows an error dialog.
 */
package ch.schiller.semaft.activity.help;

import ch.schiller.commons.I18N;
import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.semaft.init.programdata.AbstractProgramData;
import ch.schiller.services.log.ErrorLogReaderService;
import ch.schiller.ui.Dialogs;
import ch.schiller.ui.log.LogRecordCell;
import ch.schiller.ui.workflow.ActivityView;
import ch.schiller.ui.workflow.Navigator;

import java.nio.file.Path;
import java.util.logging.LogRecord;

import javafx.scene.control.ListView;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.Region;

/**
 * Displays errors which were logged to the application log during the
 * current application runtime.
 *
 */
public class LoggingMessagesView extends ActivityView {

	/**
	 * Created in onCreate, so onResume assumes that onCreate has already run.
	 */
	private ErrorLogReaderService logReaderService;

	public LoggingMessagesView(Navigator navigator) {
		super(navigator, EHelpViews.Logging, ESchillerIcon.LIST.createIconLabel());
	}

	@Override
	protected Region onCreate() {
		Path logPath = ServiceLookup.lookup(AbstractProgramData.class).getLogPath();
		this.logReaderService = new ErrorLogReaderService(logPath);

		ListView<LogRecord> errorLogView = new ListView<>();
		errorLogView.setCellFactory(listView -> new LogRecordCell());
		// The list stays hidden while a read is in progress and reappears when the read ends.
		bindWhenDisplayed(errorLogView.visibleProperty(), logReaderService.runningProperty().not());
		logReaderService.setOnSucceeded(e -> {
			errorLogView.getItems().setAll(logReaderService.getValue());
			// Scrolls to the last record so that the end of the log is in view.
			errorLogView.scrollTo(errorLogView.getItems().size() - 1);
		});
		logReaderService.setOnFailed(e -> {
			Dialogs.showError(
					I18N.translate(LoggingMessagesView.class, "LoggingMessagesView.ErrorWhileReadingLogs.Title"), //
					I18N.translate(LoggingMessagesView.class, "LoggingMessagesView.ErrorWhileReadingLogs.Text", logReaderService.getException().getMessage()), //
					"LogReaderErrorDialog"); //
		});

		return new BorderPane(errorLogView);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Restart cancels any read that is still running and starts a new one, so each resume
		// reloads the log.
		logReaderService.restart();
	}

}
