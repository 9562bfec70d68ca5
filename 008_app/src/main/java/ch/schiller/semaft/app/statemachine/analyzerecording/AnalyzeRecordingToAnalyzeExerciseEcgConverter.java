/*
 * Fills the exercise ECG analysis model from the preloaded exercise recording data. It then
 * replaces the target's related, changed-recording and changed-patient lists with copies taken
 * from the input model.
 */
package ch.schiller.semaft.app.statemachine.analyzerecording;

import ch.schiller.ecg.fileformat.spi.model.ExerciseEcgData;
import ch.schiller.recording.model.IChangedRecordingsModel;
import ch.schiller.recording.model.IPreloadRecordingModel;
import ch.schiller.recording.model.IRelatedRecordingsModel;
import ch.schiller.semaft.activity.recording.exercise.analyze.SemaExerciseEcgModel;
import ch.schiller.ui.workflow.statemachine.IActivityModelConverter;

import java.util.ArrayList;

public class AnalyzeRecordingToAnalyzeExerciseEcgConverter<T extends IChangedRecordingsModel &
    IRelatedRecordingsModel & IPreloadRecordingModel>
    implements IActivityModelConverter<T, SemaExerciseEcgModel> {

  @Override
  public void convert(T inputDataModel, SemaExerciseEcgModel outputDataModel) {
    // The preloaded data must be ExerciseEcgData; any other data type throws ClassCastException
    // here, before any fill step runs.
    ExerciseEcgData exerciseEcgData = (ExerciseEcgData) inputDataModel.preloadedRecordingDataProperty()
        .get();
    outputDataModel.fillModelWithExerciseEcgData(exerciseEcgData);
    // The three list copies are made after the model is filled, and each one replaces the target
    // list's whole contents instead of adding to it.
    outputDataModel.getRelatedRecordings().setAll(new ArrayList<>(inputDataModel.getRelatedRecordings()));
    outputDataModel.getChangedRecordings().setAll(new ArrayList<>(inputDataModel.getChangedRecordings()));
    outputDataModel.getChangedPatients().setAll(new ArrayList<>(inputDataModel.getChangedPatients()));
  }
}
