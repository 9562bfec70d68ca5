/*
 * Fills the exercise ECG analysis model from a preloaded ergo-spirometry recording. It then
 * carries over the related recordings, changed recordings and changed patients from the
 * analyze-recording model, so the next activity continues with the same bookkeeping.
 */
package ch.schiller.semaft.app.statemachine.analyzerecording;

import ch.schiller.ecg.fileformat.spi.model.ErgoSpirometryData;
import ch.schiller.recording.model.IChangedRecordingsModel;
import ch.schiller.recording.model.IPreloadRecordingModel;
import ch.schiller.recording.model.IRelatedRecordingsModel;
import ch.schiller.semaft.activity.recording.exercise.analyze.SemaExerciseEcgModel;
import ch.schiller.ui.workflow.statemachine.IActivityModelConverter;

import java.util.ArrayList;

public class AnalyzeRecordingToAnalyzeErgoSpirometryConverter<T extends IChangedRecordingsModel &
    IRelatedRecordingsModel & IPreloadRecordingModel>
    implements IActivityModelConverter<T, SemaExerciseEcgModel> {

  @Override
  public void convert(T inputDataModel, SemaExerciseEcgModel outputDataModel) {
    // The cast assumes the preloaded data is ergo-spirometry data; any other type throws
    // ClassCastException before the output model is touched.
    ErgoSpirometryData recordingData = (ErgoSpirometryData) inputDataModel.preloadedRecordingDataProperty()
        .get();
    outputDataModel.fillModelWithErgoSpirometryData(recordingData);

    // Each list is first copied into a new ArrayList and then handed to setAll, so the target's
    // contents are replaced by a snapshot of the input list as it is now.
    outputDataModel.getRelatedRecordings().setAll(new ArrayList<>(inputDataModel.getRelatedRecordings()));
    outputDataModel.getChangedRecordings().setAll(new ArrayList<>(inputDataModel.getChangedRecordings()));
    outputDataModel.getChangedPatients().setAll(new ArrayList<>(inputDataModel.getChangedPatients()));
  }
}
