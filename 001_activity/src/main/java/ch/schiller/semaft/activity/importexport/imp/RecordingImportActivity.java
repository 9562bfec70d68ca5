/*
 * Workflow activity that imports the rows chosen in its import view. onCreate sets up the import
 * service first, then the views and actions, because the import view and the import action both
 * take the service. The service reads the table's sorted rows and the model's options through
 * bindings, and reports its running state back to the model. However the service ends, the
 * activity logs any exception, shows one summary balloon when there are results and resets the
 * service for the next run.
 */
package ch.schiller.semaft.activity.importexport.imp;

import ch.schiller.commons.I18N;
import ch.schiller.fx.components.configurableaction.ActivityConfig;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.fx.components.icon.SchillerIconViewFactory;
import ch.schiller.persistence.spi.storage.IStorageManager;
import ch.schiller.semaft.activity.importexport.EImportExportState;
import ch.schiller.semaft.activity.importexport.ImportExportLogView;
import ch.schiller.semaft.activity.patient.editpatient.EditPatientAction;
import ch.schiller.semaft.activity.patient.newpatient.NewPatientAction;
import ch.schiller.semaft.base.SemaFTServiceLocator;
import ch.schiller.semaft.settings.general.EInitialActivity;
import ch.schiller.services.settings.XMLSettingsProperty;
import ch.schiller.ui.Dialogs;
import ch.schiller.ui.workflow.Activity;
import ch.schiller.ui.workflow.ActivityAction;
import ch.schiller.ui.workflow.Navigator;

import java.util.List;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Import activity. It connects the scan (in the import view) and RecordingImportService to the data
 * model, the import and log views, the import/cancel action and the patient actions used to assign
 * card bin files.
 */
public class RecordingImportActivity extends Activity<RecordingImportModel> {

	private static final Logger LOG = LoggerFactory.getLogger(RecordingImportActivity.class);

	/**
	 * Created in onCreate; every listener, binding and action set up there refers to this one
	 * instance.
	 */
	private RecordingImportService importService;

	public RecordingImportActivity() {
		super(SchillerIconViewFactory.createGlyph(ESchillerIcon.IMPORT), EInitialActivity.RecordingImport);
	}

	@Override
	public void onCreate(final RecordingImportModel dataModel, final Navigator navigator) {
		initializeServices();
		initializeViews();
		initializeActions(dataModel, navigator);
	}

	private void initializeServices() {
		importService = new RecordingImportService();
		// Success, cancel and failure share one handler, so the service is reset whichever way it
		// ends.
		importService.setOnSucceeded(event -> importServiceFinished());
		importService.setOnCancelled(event -> importServiceFinished());
		importService.setOnFailed(event -> importServiceFinished());

		importService.storageManagerProperty().set(SemaFTServiceLocator.getService(IStorageManager.class));
		// Files are imported in the order the table shows them.
		bindContentWhenDisplayed(importService.getImportFiles(), getDataModel().getSortedImports());
		// The model's import flag follows the service's running state, so model-side bindings can
		// tell when an import is in progress.
		bindWhenDisplayed(getDataModel().importProcessProperty(), importService.runningProperty());
		// The service takes its options from the model: whether short recordings are skipped here,
		// and the card bin formatting flag on the next line.
		bindWhenDisplayed(importService.skipShortRecordingsProperty(), getDataModel().skipShortRecordingsProperty());
		bindWhenDisplayed(importService.formatCardBinProperty(), getDataModel().formatCardBinProperty());
	}

	private void initializeViews() {
		activityViews.add(new RecordingImportView(getNavigator(), getDataModel(), importService));
		// The log view lists the model's log entries and is registered under the Log view type.
		activityViews.add(new ImportExportLogView(getNavigator(), ERecordingImportViews.Log, getDataModel().getLogEntries()));
	}

	private void initializeActions(final RecordingImportModel dataModel, final Navigator navigator) {
		final ImportRecordingAction importAction = new ImportRecordingAction(importService);
		// Import stays disabled while nothing is selected or a scan is running.
		bindWhenDisplayed(importAction.disabledProperty(),
				Bindings.isEmpty(dataModel.getSelectedImports()).or(dataModel.scanProcessProperty()));
		activityActions.add(importAction);

		// Patients for card bin files are created and edited from here.
		final NewPatientAction newPatientAction = new NewPatientAction(navigator);
		register(newPatientAction);
		activityActions.add(newPatientAction);

		// The action gets the model's patient list and a setter for the model's current patient.
		final EditPatientAction editPatientAction = new EditPatientAction(navigator, dataModel.getPatients(),
				dataModel.patientProperty()::set);
		register(editPatientAction);
		bindWhenDisplayed(editPatientAction.selectedPatientProperty(), dataModel.selectedPatientProperty());
		activityActions.add(editPatientAction);
	}

	@Override
	public XMLSettingsProperty<ActivityConfig> getActivityBarLayoutSetting() {
		return RecordingImportLayoutSettings.ACTIVITYBAR_LAYOUT;
	}

	@Override
	public XMLSettingsProperty<ActivityConfig> getNavigationBarLayoutSetting() {
		return RecordingImportLayoutSettings.NAVIGATIONBAR_LAYOUT;
	}

	private void importServiceFinished() {
		// The exception is only logged; the summary below still runs on whatever value the service
		// holds.
		if (importService.getException() != null) {
			LOG.error("Error importing recordings", importService.getException());
		}

		// No balloon is shown when the value is null or empty.
		final List<ImportFileResult> results = importService.getValue();
		if (results != null && !results.isEmpty()) {
			showImportResultNotification(results);
		}

		// reset returns the service to READY and clears its value and exception, so a finished
		// run's results cannot feed the next run's summary.
		importService.reset();
	}

	private void showImportResultNotification(final List<ImportFileResult> results) {
		// Any error decides the balloon: 3 Done and 1 Error show the failure text with count 1;
		// only a list with no Error shows success.
		final long failedCount = results.stream().filter(r -> r.getState() == EImportExportState.Error).count();

		if (failedCount > 0) {
			Dialogs.showErrorBalloon(I18N.translate(RecordingImportActivity.class, "RecordingImportService.ImportFinished.Failed.Title"),
					I18N.translate(RecordingImportActivity.class, "RecordingImportService.ImportFinished.Failed.Text", failedCount));
		} else {
			Dialogs.showSuccessBalloon(I18N.translate(RecordingImportActivity.class, "RecordingImportService.ImportFinished.Success.Title"),
					I18N.translate(RecordingImportActivity.class, "RecordingImportService.ImportFinished.Success.Text"));
		}
	}

	/**
	 * Starts the import, or cancels it while an import is running.
	 */
	private static final class ImportRecordingAction extends ActivityAction {

		static final String KEY = "ImportRecordingAction";

		private static final String IMPORT_TEXT = I18N.translate(ImportRecordingAction.class, "ImportRecordingAction.Import");

		private static final String CANCEL_TEXT = I18N.translate(ImportRecordingAction.class, "ImportRecordingAction.Cancel");

		private static final String DEFAULT_STYLE = "navigation-default-action";

		private static final String CANCEL_STYLE = "cancel-export-action";

		ImportRecordingAction(final RecordingImportService importService) {
			super(KEY, IMPORT_TEXT, SchillerIconViewFactory.createGlyph(ESchillerIcon.IMPORT));
			getStyleClass().add(DEFAULT_STYLE);
			// One button serves both purposes: isRunning at click time decides between cancel and
			// restart.
			setEventHandler(event -> {
				if (importService.isRunning()) {
					importService.cancel();
				} else {
					// restart instead of start, because restart also works when the service is not
					// in READY.
					importService.restart();
				}
			});
			// Text and style change in a later FX pulse. Both classes are removed before one is
			// added, so exactly one of them stays on the button.
			importService.runningProperty().addListener((obs, oldValue, running) -> Platform.runLater(() -> {
				setText(running ? CANCEL_TEXT : IMPORT_TEXT);
				getStyleClass().removeAll(DEFAULT_STYLE, CANCEL_STYLE);
				getStyleClass().add(running ? CANCEL_STYLE : DEFAULT_STYLE);
			}));
		}
	}
}
