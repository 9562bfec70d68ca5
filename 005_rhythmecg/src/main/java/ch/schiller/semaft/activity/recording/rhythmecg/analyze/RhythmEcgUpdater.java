/*
 * Writes a rhythm ECG review's edits back into a recording. When the latest event list is dirty,
 * updateRecordingData reloads the stored SEMA3 file and overlays the model's data on it. It then
 * passes that data with the edited interpretation to IRecordingService. Afterwards the model is
 * refilled from the saved data, or from a fresh data object built from the model when no file was
 * loaded.
 */
package ch.schiller.semaft.activity.recording.rhythmecg.analyze;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.ecg.fileformat.spi.IRecordingFileLoader;
import ch.schiller.ecg.fileformat.spi.model.RestingRhythmEcgData;
import ch.schiller.ecg.pdms.model.EFileFormat;
import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.ecg.pdms.model.RecordingFile;
import ch.schiller.persistence.spi.IRecordingService;
import ch.schiller.persistence.spi.exceptions.PersistenceException;
import ch.schiller.persistence.spi.storage.IStorageManager;
import ch.schiller.recording.rhythmecg.IRhythmEcgModel;
import ch.schiller.semaft.base.SemaFTServiceLocator;
import ch.schiller.semaft.recording.analyze.RecordingUpdater;

import java.io.IOException;
import java.nio.file.Path;

import javafx.beans.binding.BooleanExpression;

import javax.annotation.Nullable;

public final class RhythmEcgUpdater extends RecordingUpdater {
	private final IRhythmEcgModel dataModel;

	public RhythmEcgUpdater(IRhythmEcgModel dataModel) {
		// The one model fills every argument the base constructor takes.
		super(dataModel, dataModel, dataModel);
		this.dataModel = dataModel;
	}

	@Override
	protected BooleanExpression dirtyBinding() {
		return dataModel.dirtyBinding();
	}

	@Override
	protected void updateRecordingData(Recording recording) throws IOException {
		RestingRhythmEcgData recordingData = getChangedRecordingData(recording);

		updateRecordingState(recording);

		IRecordingService recordingService = SemaFTServiceLocator.getService(IRecordingService.class);
		// recordingData is null here whenever the event list is unchanged, so only the recording
		// and interpretation are passed.
		recordingService.updateRecording(recording, dataModel.editedInterpretationProperty().get(), recordingData);

		// With no file data loaded, a new object is filled from the model and tied to this
		// recording, so fillModelWithRhythmEcgData is given a non-null value.
		if (recordingData == null) {
			recordingData = dataModel.fillRhythmEcgDataWithModel(new RestingRhythmEcgData());
			recordingData.setRecording(recording);
		}
		
		dataModel.fillModelWithRhythmEcgData(recordingData);
	}

	@Nullable
	private RestingRhythmEcgData getChangedRecordingData(Recording recording) throws IOException {
		// An unchanged event list skips reading the file entirely.
		if (!dataModel.isDirty(dataModel.latestEventListProperty())) {
			return null;
		}

		RecordingFile recordingFile = recording.getSingleRecordingFileByFileFormat(EFileFormat.SEMA3);
		if (recordingFile == null) {
			// Both missing-file cases throw PersistenceException before the service call, so
			// nothing is updated.
			throw new PersistenceException("Recording does not have a recording file");
		}

		IStorageManager storageManager = SemaFTServiceLocator.getService(IStorageManager.class);
		Path path = storageManager.getLocalStoragePath(recordingFile);
		if (path == null) {
			throw new PersistenceException("Recording file does not exist");
		}

		IRecordingFileLoader recordingFileLoader = ServiceLookup.lookup(IRecordingFileLoader.class);
		RestingRhythmEcgData recordingData = recordingFileLoader.loadFile(path.toUri(), RestingRhythmEcgData.class);
		recordingData.setRecording(recording);

		// Returns the loaded file data after the model's state has been written over it.
		return dataModel.fillRhythmEcgDataWithModel(recordingData);
	}
}
