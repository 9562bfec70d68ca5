/*
 * Moves a rhythm ECG recording from the resting recorder model into the rhythm review model. The
 * rhythm data is built from the nested rhythm model and filled into the review model. Flags and
 * any edited interpretation are copied, and the input's recording data is cleared last.
 */
package ch.schiller.semaft.app.statemachine.recorder;

import ch.schiller.ecg.fileformat.spi.model.RestingRhythmEcgData;
import ch.schiller.semaft.activity.recording.restingecg.acquire.RestingRecorderModel;
import ch.schiller.semaft.activity.recording.rhythmecg.analyze.SemaRhythmEcgModel;
import ch.schiller.ui.workflow.statemachine.IActivityModelConverter;

public class RestingRecorderToReviewRhythmEcgConverter
		implements IActivityModelConverter<RestingRecorderModel, SemaRhythmEcgModel> {

	@Override
	public void convert(RestingRecorderModel inputDataModel, SemaRhythmEcgModel outputDataModel) {
		// transfer all needed data
		RestingRhythmEcgData ecgData = inputDataModel.getRhythmEcgModel().fillRhythmEcgDataWithModel(new RestingRhythmEcgData());
		outputDataModel.fillModelWithRhythmEcgData(ecgData);
		
		outputDataModel.newRecordingProperty().set(true);
		outputDataModel.workitemStateLockedProperty().set(inputDataModel.workitemStateLockedProperty().get());
		outputDataModel.displayFilterProperty().set(inputDataModel.displayFilterProperty().get());
		// The edited interpretation, if present, replaces all interpretations, leaving exactly
		// one. If it is null, the filled-in ones remain.
		if (inputDataModel.editedInterpretationProperty().get() != null) {
        	// there is only one interpretation
        	outputDataModel.getInterpretations().clear();
        	outputDataModel.addInterpretation(inputDataModel.editedInterpretationProperty().get());
        }
        
        // clear memory
        inputDataModel.clearRecordingData();
	}
}
