/*
 * Writes an edited exercise ECG model back to its stored recording. When the event list, step map
 * or measurements are dirty, updateRecordingData reloads the recording's SEMA3 file from local
 * storage, fills it from the model and hands it with the edited interpretation to the recording
 * service; otherwise the service gets null recording data. In both cases the model is then
 * refilled from the resulting data, either the merged file data or data built from the model
 * alone.
 */
package ch.schiller.semaft.activity.recording.exercise.analyze;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.ecg.fileformat.spi.IRecordingFileLoader;
import ch.schiller.ecg.fileformat.spi.model.ExerciseEcgData;
import ch.schiller.ecg.pdms.model.EFileFormat;
import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.ecg.pdms.model.RecordingFile;
import ch.schiller.persistence.spi.IRecordingService;
import ch.schiller.persistence.spi.exceptions.PersistenceException;
import ch.schiller.persistence.spi.storage.IStorageManager;
import ch.schiller.recording.exercise.IExerciseEcgModel;
import ch.schiller.semaft.base.SemaFTServiceLocator;
import ch.schiller.semaft.recording.analyze.RecordingUpdater;

import java.io.IOException;
import java.nio.file.Path;

import javafx.beans.binding.BooleanExpression;

import javax.annotation.Nullable;

public final class ExerciseEcgUpdater extends RecordingUpdater {

	private final IExerciseEcgModel dataModel;

	public ExerciseEcgUpdater(IExerciseEcgModel dataModel) {
		// The same model object fills all three constructor arguments of the base updater.
		super(dataModel, dataModel, dataModel);

		this.dataModel = dataModel;
	}

	@Override
	protected BooleanExpression dirtyBinding() {
		return dataModel.dirtyBinding();
	}

	/**
	 * @param recording the recording to be updated
	 */
	protected void updateRecordingData(Recording recording) throws IOException {
		ExerciseEcgData recordingData = getChangedRecordingData(recording);

		updateRecordingState(recording);

		SemaFTServiceLocator.getService(IRecordingService.class).updateRecording(
			recording,
			dataModel.editedInterpretationProperty().get(),
			recordingData
		);

		// Nothing was dirty, so no file data went to the service; data built from the model alone
		// is used here so the model can still be refilled.
		if (recordingData == null) {
			recordingData = dataModel.fillExerciseEcgDataWithModel(new ExerciseEcgData());
			recordingData.setRecording(recording);
		}

		dataModel.fillModelWithExerciseEcgData(recordingData);
	}

	@Nullable
	private ExerciseEcgData getChangedRecordingData(Recording recording) throws IOException {
		// Only these three properties force a reload of the file; the edited interpretation
		// reaches the service as its own argument.
		if (dataModel.isDirty(dataModel.latestEventListProperty())
			|| dataModel.isDirty(dataModel.stepMapProperty())
			|| dataModel.isDirty(dataModel.measurementsProperty())) {
			// A missing SEMA3 file or local path aborts the update with a PersistenceException
			// before the recording service is called.
			RecordingFile recordingFile = recording.getSingleRecordingFileByFileFormat(EFileFormat.SEMA3);
			if (recordingFile == null) {
				throw new PersistenceException("Recording does not have a recording file");
			}

			Path path = SemaFTServiceLocator.getService(IStorageManager.class).getLocalStoragePath(recordingFile);
			if (path == null) {
				throw new PersistenceException("Recording file does not exist");
			}

			IRecordingFileLoader recordingFileLoaderManager = ServiceLookup.lookup(IRecordingFileLoader.class);
			// The loaded file content is the base object that fillExerciseEcgDataWithModel then
			// fills from the model.
			ExerciseEcgData recordingData = recordingFileLoaderManager.loadFile(path.toUri(), ExerciseEcgData.class);
			recordingData.setRecording(recording);

			return dataModel.fillExerciseEcgDataWithModel(recordingData);
		}

		return null;
	}
}
