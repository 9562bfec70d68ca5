/*
 * Assembles the recording export activity. On create it builds the export service first, then the
 * export and log views and the export action, because both of those take the service. Bindings tie
 * the service to the data model and the export settings while the activity is displayed. A run
 * that succeeds, is cancelled or fails always ends in one finish step: it logs any exception,
 * shows a success or failure balloon from the per-recording results, and resets the service for
 * the next run.
 */
package ch.schiller.semaft.activity.importexport.exp;

import ch.schiller.commons.I18N;
import ch.schiller.fx.components.configurableaction.ActivityConfig;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.fx.components.icon.SchillerIconViewFactory;
import ch.schiller.persistence.spi.storage.IStorageManager;
import ch.schiller.semaft.activity.importexport.EImportExportState;
import ch.schiller.semaft.activity.importexport.ImportExportLogView;
import ch.schiller.semaft.base.SemaFTServiceLocator;
import ch.schiller.semaft.settings.general.EInitialActivity;
import ch.schiller.services.settings.XMLSettingsProperty;
import ch.schiller.ui.Dialogs;
import ch.schiller.ui.workflow.Activity;
import ch.schiller.ui.workflow.Navigator;

import java.util.List;

import javafx.beans.binding.Bindings;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RecordingExportActivity extends Activity<RecordingExportModel> {

	private static final Logger LOG = LoggerFactory.getLogger(RecordingExportActivity.class);
	
	private RecordingExportService exportService;

	public RecordingExportActivity() {
		super(SchillerIconViewFactory.createGlyph(ESchillerIcon.EXPORT), EInitialActivity.RecordingExport);
	}

	@Override
	public void onCreate(final RecordingExportModel dataModel, final Navigator navigator) {
		initializeServices();
		initializeViews();
		initializeActions();
	}

	private void initializeServices() {
		// The service is built on the data model; its handlers and bindings are set afterwards.
		exportService = new RecordingExportService(getDataModel());
		
		// The three end states share one handler, so the service is reset however it stops.
		exportService.setOnSucceeded(event -> {
			exportServiceFinished();
		});
		
		exportService.setOnCancelled(event -> {
			exportServiceFinished();
		});
		
		exportService.setOnFailed(event -> {
			exportServiceFinished();
		});
		
		// The storage manager is set once from the service locator, not bound.
		exportService.storageManagerProperty().set(SemaFTServiceLocator.getService(IStorageManager.class));
		// These bindings hold only while the activity is displayed. They couple the process flag,
		// the anonymizer and export format settings, and the removal of system identifiers to the
		// service.
		bindWhenDisplayed(getDataModel().exportProcessProperty(), exportService.runningProperty());
		bindWhenDisplayed(exportService.anonymizeProperty(), RecordingExportSettings.ENABLE_ANONYMIZER);
		bindWhenDisplayed(exportService.exportFormatPropery(), RecordingExportSettings.EXPORT_FORMAT);
        bindWhenDisplayed(exportService.removeSystemIdentifiersProperty(), getDataModel().removeSystemIdentifiersProperty());
	}

	private void initializeViews() {
		// Both views share the data model; only the export view also gets the service.
		activityViews.add(new RecordingExportView(getNavigator(), getDataModel(), exportService));
		activityViews.add(new ImportExportLogView(getNavigator(), ERecordingExportViews.Log, getDataModel().getLogEntries()));
	}

	private void initializeActions() {
        final RecordingExportAction exportAction = new RecordingExportAction(exportService);
        // Export stays disabled while nothing is selected or no valid export path is set (the path field leaves an unset or
        // invalid path empty).
        bindWhenDisplayed(exportAction.disabledProperty(), Bindings.isEmpty(getDataModel().getSelectedExports()).or(RecordingExportSettings.PATH.isNull())
                .or(RecordingExportSettings.PATH.isEqualTo("")));
        activityActions.add(exportAction);
	}

	@Override
	public XMLSettingsProperty<ActivityConfig> getActivityBarLayoutSetting() {
		return RecordingExportLayoutSettings.ACTIVITYBAR_LAYOUT;
	}

	@Override
	public XMLSettingsProperty<ActivityConfig> getNavigationBarLayoutSetting() {
		return RecordingExportLayoutSettings.NAVIGATIONBAR_LAYOUT;
	}
	
	private void exportServiceFinished() {
		// Notify about exceptions
		if(exportService.getException() != null) {
			// The exception is only logged; the user sees a balloon only if results exist.
			LOG.error("Error importing recordings", exportService.getException());
		}

		// The value may be null or empty, e.g. after a failure before any result; then no balloon
		// is shown.
		final List<ExportFileResult> results = exportService.getValue();
		
		if(results != null && !results.isEmpty()) {
			showExportResultNotification(results);
		}
		
		// reset returns the finished service to READY and clears its value and exception, so the
		// next click can restart it.
		exportService.reset();
	}
	
	private void showExportResultNotification(final List<ExportFileResult> results) {
		// One failed recording is enough for the error balloon, e.g. three results with one Error
		// show the failed text with a count of 1.
		final long failedCount = results.stream()
				.filter(r -> r.getState() == EImportExportState.Error)
				.count();
		
		if(failedCount > 0) {
			Dialogs.showErrorBalloon(I18N.translate(RecordingExportActivity.class, "RecordingExportService.ExportFinished.Failed.Title"), //
				 I18N.translate(RecordingExportActivity.class, "RecordingExportService.ExportFinished.Failed.Text", failedCount));
		} else {
			Dialogs.showSuccessBalloon(I18N.translate(RecordingExportActivity.class, "RecordingExportService.ExportFinished.Success.Title"), //
					 I18N.translate(RecordingExportActivity.class, "RecordingExportService.ExportFinished.Success.Text"));		
		}
	}
}
