/*
 * Saves an edited resting ECG recording from its model. updateRecordingData sends the recording
 * and the edited interpretation to the recording service. Only when the measurements changed does
 * it also send recording data, reloaded from the stored SEMA3 file and overlaid with the model. It
 * then logs an audit message for changed measurements and refills the model from the data that was
 * just saved.
 */
package ch.schiller.semaft.activity.recording.restingecg.analyze;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.ecg.fileformat.spi.IRecordingFileLoader;
import ch.schiller.ecg.fileformat.spi.model.RestingEcgData;
import ch.schiller.ecg.pdms.model.AuditMessageFactory;
import ch.schiller.ecg.pdms.model.EFileFormat;
import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.ecg.pdms.model.RecordingFile;
import ch.schiller.persistence.spi.IAuditMessageService;
import ch.schiller.persistence.spi.IRecordingService;
import ch.schiller.persistence.spi.exceptions.PersistenceException;
import ch.schiller.persistence.spi.storage.IStorageManager;
import ch.schiller.recording.recg.ui.IRestingEcgModel;
import ch.schiller.semaft.base.SemaFTServiceLocator;
import ch.schiller.semaft.recording.analyze.RecordingUpdater;

import java.io.IOException;
import java.nio.file.Path;

import javafx.beans.binding.BooleanExpression;

import javax.annotation.Nullable;

/**
 * Updater for recording analyze activities.
 *
 */
public final class RestingEcgUpdater extends RecordingUpdater {

	private final IRestingEcgModel dataModel;

	/**
	 * Constructor.
	 *
	 * @param dataModel
	 */
	public RestingEcgUpdater(IRestingEcgModel dataModel) {
		// The same model is passed for all three base constructor arguments.
		super(dataModel, dataModel, dataModel);
		this.dataModel = dataModel;
	}

	@Override
	protected BooleanExpression dirtyBinding() {
		return dataModel.dirtyBinding();
	}

	@Override
	protected void updateRecordingData(Recording recording) throws IOException {
		// Read first, before the service call and the model refill, so the audit decision reflects
		// the state as the user edited it.
		boolean measurementsDirty = dataModel.isDirty(dataModel.measurementsProperty());

		RestingEcgData recordingData = getChangedRecordingData(recording);
		updateRecordingState(recording);
		SemaFTServiceLocator.getService(IRecordingService.class).updateRecording(recording, dataModel.editedInterpretationProperty().get(), recordingData);

		if (measurementsDirty) {
			SemaFTServiceLocator.getService(IAuditMessageService.class)
					.storeAuditMessage(ServiceLookup.lookup(AuditMessageFactory.class).createMeasurementsChangedAuditMessage(recording));
		}

		// When the measurements were unchanged nothing was loaded, so the data is built from the
		// model alone and used to refill it.
		if (recordingData == null) {
			recordingData = dataModel.fillRestingEcgDataWithModel(new RestingEcgData());
			recordingData.setRecording(recording);
		}
		dataModel.fillModelWithRestingEcgData(recordingData);
	}

	@Nullable
	private RestingEcgData getChangedRecordingData(Recording recording) throws IOException {
		// Returning null here means the service receives no recording data when the measurements
		// are unchanged.
		if (!dataModel.isDirty(dataModel.measurementsProperty())) {
			return null;
		}

		// A missing SEMA3 file or a missing local path stops the save with a PersistenceException
		// before the service is called.
		RecordingFile recordingFile = recording.getSingleRecordingFileByFileFormat(EFileFormat.SEMA3);
		if (recordingFile == null) {
			throw new PersistenceException("Recording does not have a recording file");
		}

		Path path = SemaFTServiceLocator.getService(IStorageManager.class).getLocalStoragePath(recordingFile);
		if (path == null) {
			throw new PersistenceException("Recording file does not exist");
		}

		RestingEcgData data = ServiceLookup.lookup(IRecordingFileLoader.class).loadFile(path.toUri(), RestingEcgData.class);
		data.setRecording(recording);

		// The loaded file data is overlaid with the model's values and returned.
		return dataModel.fillRestingEcgDataWithModel(data);
	}
}
