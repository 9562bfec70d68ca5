/*
 * Sends a reviewed resting ECG back to the resting recorder. The review model is written into new
 * RestingEcgData, which fills the recorder's resting ECG model, and the workitem lock flag is
 * carried over.
 */
package ch.schiller.semaft.app.statemachine.review;

import ch.schiller.ecg.fileformat.spi.model.RestingEcgData;
import ch.schiller.semaft.activity.recording.restingecg.acquire.RestingRecorderModel;
import ch.schiller.semaft.activity.recording.restingecg.analyze.SemaRestingEcgModel;
import ch.schiller.ui.workflow.statemachine.IActivityModelConverter;

public class ReviewRestingEcgToRestingRecorderConverter implements IActivityModelConverter<SemaRestingEcgModel, RestingRecorderModel> {
	@Override
	public void convert(final SemaRestingEcgModel inputDataModel, final RestingRecorderModel outputDataModel) {
		final RestingEcgData data = inputDataModel.fillRestingEcgDataWithModel(new RestingEcgData());
		outputDataModel.getRestingEcgModel().fillModelWithRestingEcgData(data);

		// Both models clear their recording data only after the data has been copied out of the
		// review model.
		inputDataModel.clearRecordingData();
		outputDataModel.clearRecordingData();

		outputDataModel.workitemStateLockedProperty().set(inputDataModel.workitemStateLockedProperty().get());
	}
}
