/*
 * Sends a reviewed rhythm ECG back to the resting recorder. The review model is written into new
 * RestingRhythmEcgData, which fills the recorder's rhythm ECG model, and the workitem lock flag is
 * carried over.
 */
package ch.schiller.semaft.app.statemachine.review;

import ch.schiller.ecg.fileformat.spi.model.RestingRhythmEcgData;
import ch.schiller.semaft.activity.recording.restingecg.acquire.RestingRecorderModel;
import ch.schiller.semaft.activity.recording.rhythmecg.analyze.SemaRhythmEcgModel;
import ch.schiller.ui.workflow.statemachine.IActivityModelConverter;

public class ReviewRhythmEcgToRestingRecorderConverter implements IActivityModelConverter<SemaRhythmEcgModel, RestingRecorderModel> {
	@Override
	public void convert(final SemaRhythmEcgModel inputDataModel, final RestingRecorderModel outputDataModel) {
		final RestingRhythmEcgData data = inputDataModel.fillRhythmEcgDataWithModel(new RestingRhythmEcgData());
		outputDataModel.getRhythmEcgModel().fillModelWithRhythmEcgData(data);

		// Both models clear their recording data only after the data has been copied out of the
		// review model.
		inputDataModel.clearRecordingData();
		outputDataModel.clearRecordingData();

		outputDataModel.workitemStateLockedProperty().set(inputDataModel.workitemStateLockedProperty().get());
	}
}
