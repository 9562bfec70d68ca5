/*
 * Moves a finished exercise ECG recording from the acquisition model into the review model. The
 * ECG data goes through a new ExerciseEcgData object, then the flags and any edited interpretation
 * are copied. The input's recording data is cleared last, so anything still needed from the input
 * must be read before that call.
 */
package ch.schiller.semaft.app.statemachine.recorder;

import ch.schiller.ecg.fileformat.spi.model.ExerciseEcgData;
import ch.schiller.semaft.activity.recording.exercise.acquire.ExerciseRecorderModel;
import ch.schiller.semaft.activity.recording.exercise.analyze.SemaExerciseEcgModel;
import ch.schiller.ui.workflow.statemachine.IActivityModelConverter;

public final class ExerciseRecorderToReviewExerciseEcgConverter
        implements IActivityModelConverter<ExerciseRecorderModel, SemaExerciseEcgModel> {

    @Override
    public void convert(ExerciseRecorderModel inputDataModel, SemaExerciseEcgModel outputDataModel) {
        // transfer data
        ExerciseEcgData ecgData = inputDataModel.fillExerciseEcgDataWithModel(new ExerciseEcgData());
        outputDataModel.fillModelWithExerciseEcgData(ecgData);
        
        // Set unconditionally, so every conversion through this path marks the review model as a
        // new recording.
        outputDataModel.newRecordingProperty().set(true);
        outputDataModel.workitemStateLockedProperty().set(inputDataModel.workitemStateLockedProperty().get());
        outputDataModel.displayFilterProperty().set(inputDataModel.displayFilterProperty().get());
        // When an edited interpretation exists, it replaces all interpretations the review model
        // got from the ECG data, leaving exactly one. When it is null, those filled-in
        // interpretations stay.
        if (inputDataModel.editedInterpretationProperty().get() != null) {
        	// there is only one interpretation
        	outputDataModel.getInterpretations().clear();
        	outputDataModel.addInterpretation(inputDataModel.editedInterpretationProperty().get());
        }
        
        // clear memory
        inputDataModel.clearRecordingData();
    }
}
