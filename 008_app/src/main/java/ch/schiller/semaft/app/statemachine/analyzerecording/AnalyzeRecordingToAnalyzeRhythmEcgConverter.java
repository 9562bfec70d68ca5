/*
 * Fills the rhythm ECG analysis model from preloaded resting rhythm recording data, then copies
 * the input's related, changed-recording and changed-patient lists into the target model.
 */
package ch.schiller.semaft.app.statemachine.analyzerecording;

import ch.schiller.ecg.fileformat.spi.model.RestingRhythmEcgData;
import ch.schiller.recording.model.IChangedRecordingsModel;
import ch.schiller.recording.model.IPreloadRecordingModel;
import ch.schiller.recording.model.IRelatedRecordingsModel;
import ch.schiller.semaft.activity.recording.rhythmecg.analyze.SemaRhythmEcgModel;
import ch.schiller.ui.workflow.statemachine.IActivityModelConverter;

import java.util.ArrayList;

public class AnalyzeRecordingToAnalyzeRhythmEcgConverter<T extends IChangedRecordingsModel &
    IRelatedRecordingsModel & IPreloadRecordingModel>
    implements IActivityModelConverter<T, SemaRhythmEcgModel> {

  @Override
  public void convert(T inputDataModel, SemaRhythmEcgModel outputDataModel) {
    // The data is cast to RestingRhythmEcgData, not to a separate rhythm type; data of any other
    // type throws ClassCastException here.
    RestingRhythmEcgData rhythmEcgData = (RestingRhythmEcgData) inputDataModel.preloadedRecordingDataProperty()
        .get();
    outputDataModel.fillModelWithRhythmEcgData(rhythmEcgData);
    // Each list is copied into a fresh ArrayList and then set as the target's whole contents, so
    // whatever the target list held before is discarded.
    outputDataModel.getRelatedRecordings().setAll(new ArrayList<>(inputDataModel.getRelatedRecordings()));
    outputDataModel.getChangedRecordings().setAll(new ArrayList<>(inputDataModel.getChangedRecordings()));
    outputDataModel.getChangedPatients().setAll(new ArrayList<>(inputDataModel.getChangedPatients()));
  }
}
