package ch.schiller.semaft.recording.analyze;

import ch.schiller.commons.I18N;
import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.ecg.fileformat.spi.model.RecordingData;
import ch.schiller.ecg.pdms.model.Patient;
import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.ecg.pdms.model.SimpleRecording;
import ch.schiller.persistence.spi.IRecordingService;
import ch.schiller.recording.model.IChangedRecordingsModel;
import ch.schiller.recording.model.IPreloadRecordingModel;
import ch.schiller.recording.model.IRecordingModel;
import ch.schiller.recording.model.IRelatedRecordingsModel;
import ch.schiller.semaft.activity.recording.AnalyzeRecordingNavigator;
import ch.schiller.semaft.base.EntityExistCheck;
import ch.schiller.semaft.base.SemaFTServiceLocator;
import ch.schiller.semaft.base.services.RecordingLoaderService;
import ch.schiller.ui.Dialogs;
import ch.schiller.ui.workflow.Activity;
import ch.schiller.ui.workflow.ActivityView;
import ch.schiller.ui.workflow.Navigator;
import ch.schiller.ui.workflow.statemachine.StateMachine;

import java.util.ArrayList;
import java.util.List;

import javafx.application.Platform;
import javafx.scene.control.ButtonBar;
import javafx.util.Pair;

import javax.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class which handles the selection of another recording while the current one may be modified
 */
public final class RecordingSelectionHandler<T extends IRecordingModel & IRelatedRecordingsModel & IChangedRecordingsModel & IPreloadRecordingModel>
		implements IRecordingSelectionListener {

	private static final Logger LOG = LoggerFactory.getLogger(RecordingSelectionHandler.class);

	/**
	 * One loader is reused for every selection; its failure handler is set once in the
	 * constructor, and its success handler is replaced on each load.
	 */
	private final RecordingLoaderService loaderService = new RecordingLoaderService(true);
	private final T currentModel;
	private final Navigator navigator;
	@Nullable
	private final RecordingUpdater updater;


	/**
	 * Constructor
	 * @param currentModel the model of the current active activity
	 * @param navigator the navigator in order to open an analyze recording activity for the data of the newly loaded recording
	 */
	public RecordingSelectionHandler(final T currentModel, final Navigator navigator) {
		this(currentModel, navigator, null);
	}

	/**
	 * Constructor
	 * @param currentModel the model of the current active activity
	 * @param navigator the navigator in order to open an analyze recording activity for the data of the newly loaded recording
	 * @param updater the recording updater to update the recording and additional data. Without it the changes cannot be saved!
	 */
	public RecordingSelectionHandler(final T currentModel, final Navigator navigator, @Nullable final RecordingUpdater updater) {
		this.currentModel = currentModel;
		this.navigator = navigator;
		this.updater = updater;
		// Any failed load leaves this activity by navigating back, whichever recording was
		// requested.
		loaderService.setOnFailed(e -> {
			LOG.error("Load recording failed");
			navigator.navigateBack();
		});
	}

	@Override
	public void recordingSelected(final String recordingUUID) {

		// Unsaved edits need a decision first. Yes saves and No discards before loading. Cancel or
		// a closed dialog does nothing, so the current recording stays open.
		if (currentModel.isDirty()) {
			Dialogs
					.showYesNoCancel(
							I18N.translate(
									RecordingSelectionHandler.class,
									"RecordingSelectionHandler.SaveChangesDialog.Title"),
							I18N.translate(
									RecordingSelectionHandler.class,
									"RecordingSelectionHandler.SaveChangesDialog.Text"),
							"SaveChangesDialog")
					.ifPresent(b -> {
						if (b.getButtonData() == ButtonBar.ButtonData.YES) {
							downloadAndProceed(true, recordingUUID);
						}
						else
							if (b.getButtonData() == ButtonBar.ButtonData.NO) {
								downloadAndProceed(false, recordingUUID);
							}
					});
		}
		else {
			downloadAndProceed(false, recordingUUID);
		}
	}

	/**
	 * Downloads the recording data if necessary and proceedes to the analyze activity
	 * @param updateRecording indicates if the recording should be saved or not
	 * @param recordingUUID the uuid of the recording to analyze
	 */
	public void downloadAndProceed(final boolean updateRecording, final String recordingUUID) {

		final IRecordingService recordingService = SemaFTServiceLocator.getService(IRecordingService.class);
		final Recording retrievedRecording = recordingService.getRecording(recordingUUID);
		// The patient check runs only when the recording check passed. If either check fails,
		// nothing is loaded and the view stays as it is.
		if (!EntityExistCheck.recordingExists(recordingUUID, retrievedRecording, null)
				|| !EntityExistCheck
						.patientExists(retrievedRecording.getVisit().getPatient(), null, null)) {
			return;
		}

		// Replaced on every call so the handler carries this call's save flag. The result is
		// handled through Platform.runLater on the JavaFX application thread.
		this.loaderService.setOnSucceeded(e -> Platform.runLater(() -> onRecordingLoadSucceeded(updateRecording, this.loaderService.getValue())));
		this.loaderService.loadRecording(retrievedRecording);
	}

	/**
	 * Method that gets called once the recording and the corresponding attachments have been downloaded
	 * @param updateRecording indicates if the recording should be saved or not
	 * @param result the loaded recording and its data
	 */
	private void onRecordingLoadSucceeded(final boolean updateRecording, final Pair<Recording, RecordingData> result) {

		// unlock the currently edited recording
		RecordingLockSupport.unlockRecording(this.currentModel);

		// update the recording if needed
		if (updateRecording) {
			// Choosing Yes requires an updater. Without one this throws after the current
			// recording has already been unlocked.
			if (updater == null)
				throw new IllegalStateException("No updater available to save the changes");

			if (this.updater.dirtyBinding().get()) {
				updateRecording();
			}
		}

		proceed(result);
	}

	/**
	 * update the recording
	 */
	private void updateRecording() {
		// Read before the save, so it reflects the edits being saved rather than the state after
		// saving.
		boolean patientDirty = updater.isPatientDirty();
		if (updater.updateRecording()) {
			final IRecordingService recordingService = SemaFTServiceLocator.getService(IRecordingService.class);
			// Re-read after saving so the changed list holds the stored version. If it is not
			// found, nothing is added to either list.
			final Recording changedRecording = recordingService.getRecording(this.currentModel.recordingUUIDProperty().get());
			if (changedRecording != null) {
				if (patientDirty) {
					this.currentModel.getChangedPatients().add(changedRecording.getVisit().getPatient());
				}
				this.currentModel.getChangedRecordings().add(changedRecording);
			}
		}
	}

	/**
	 * Load the recording to analyze and open the activity
	 * @param result the recording to load and its data
	 */
	private void proceed(final Pair<Recording, RecordingData> result) {
		// need to pass those values to the new activity, they should not be overwritten by the reset method
		final List<SimpleRecording> searchedRecordings = new ArrayList<>(this.currentModel.getRelatedRecordings());
		final List<Recording> changedRecordings = new ArrayList<>(this.currentModel.getChangedRecordings());
		final List<Patient> changedPatients = new ArrayList<>(this.currentModel.getChangedPatients());

		// clear the model (does not get de-/reactivated automatically)
		final StateMachine stateMachine = ServiceLookup.lookup(StateMachine.class);
		final Activity<?> act = stateMachine.currentActivityProperty().get();
		final ActivityView<?> view = act.currentViewProperty().get();
		// Pause and resume bracket the reset so the view resumes against the cleared model.
		view.onPause();
		this.currentModel.reset();
		view.onResume();

		// set the values to the model again
		this.currentModel.getRelatedRecordings().setAll(searchedRecordings);
		this.currentModel.getChangedRecordings().setAll(changedRecordings);
		this.currentModel.getChangedPatients().setAll(changedPatients);

		// show preloaded recording
		this.currentModel.preloadedRecordingProperty().set(result.getKey());
		this.currentModel.preloadedRecordingDataProperty().set(result.getValue());

		navigator.navigateToActivity(new AnalyzeRecordingNavigator().getAnalyzeActivity(result.getKey()));
	}
}
