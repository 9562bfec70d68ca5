package ch.schiller.semaft.activity.recording.spirometry.analyze;

import ch.schiller.ecg.fileformat.spi.model.SpirometryData;
import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.persistence.spi.IRecordingService;
import ch.schiller.recording.spiro.ISpirometryModel;
import ch.schiller.semaft.base.SemaFTServiceLocator;
import ch.schiller.semaft.recording.analyze.RecordingUpdater;

import java.io.IOException;

import javafx.beans.binding.BooleanExpression;

/**
 * Helper class which updates the spirometry object with model data.
 */
final class SpirometryUpdater extends RecordingUpdater {
	private final ISpirometryModel dataModel;

	/**
	 * Creates a new instance of this class.
	 * @param dataModel the model class containing the values to be updated and saved.
	 */
	public SpirometryUpdater(final ISpirometryModel dataModel) {
		// The one model fills all three constructor roles.
		super(dataModel, dataModel, dataModel);
		this.dataModel = dataModel;
	}

	@Override
	protected BooleanExpression dirtyBinding() {
		return dataModel.dirtyBinding();
	}

	/**
	 * Order: recording state, then the edited interpretation, then a new SpirometryData built from
	 * the model and linked to the recording. That data is read back into the model. An IOException
	 * stops the remaining steps.
	 */
	@Override
	protected void updateRecordingData(final Recording recording) throws IOException {
		// update the recording state
		updateRecordingState(recording);

		// update the interpretation on the recording
		final IRecordingService recordingService = SemaFTServiceLocator.getService(IRecordingService.class);
		// The interpretation is written before the spirometry data is rebuilt.
		recordingService.updateRecording(recording, dataModel.editedInterpretationProperty().get(), null);

		// create a new data object filled with the model data
		final SpirometryData data = dataModel.fillSpirometryDataWithModel(new SpirometryData());
		// link the data to the recording
		data.setRecording(recording);
		// fill the model with the data again
		dataModel.fillModelWithSpirometryData(data);
	}
}
