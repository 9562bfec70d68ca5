/*
 * Fills the rescue analysis model from the preloaded rescue recording data, then mirrors the
 * input's related, changed-recording and changed-patient lists into the target.
 */
package ch.schiller.semaft.app.statemachine.analyzerecording;

import ch.schiller.ecg.fileformat.spi.model.RescueData;
import ch.schiller.recording.model.IChangedRecordingsModel;
import ch.schiller.recording.model.IPreloadRecordingModel;
import ch.schiller.recording.model.IRelatedRecordingsModel;
import ch.schiller.semaft.activity.recording.rescue.analyze.SemaRescueModel;
import ch.schiller.ui.workflow.statemachine.IActivityModelConverter;

import java.util.ArrayList;

public final class AnalyzeRecordingToAnalyzeRescueConverter<T extends IChangedRecordingsModel & IRelatedRecordingsModel &
      IPreloadRecordingModel>
      implements IActivityModelConverter<T, SemaRescueModel> {

  @Override
  public void convert(T inputDataModel, SemaRescueModel outputDataModel) {
    // The cast requires RescueData; preloaded data of any other recording type throws
    // ClassCastException, and the output model stays unchanged.
    RescueData rescueData = (RescueData) inputDataModel.preloadedRecordingDataProperty()
          .get();

    outputDataModel.fillModelWithRescueData(rescueData);

    // A new ArrayList is built for each list before setAll, so the target receives copies of the
    // input lists rather than the lists themselves.
    outputDataModel.getRelatedRecordings().setAll(new ArrayList<>(inputDataModel.getRelatedRecordings()));
    outputDataModel.getChangedRecordings().setAll(new ArrayList<>(inputDataModel.getChangedRecordings()));
    outputDataModel.getChangedPatients().setAll(new ArrayList<>(inputDataModel.getChangedPatients()));
  }
}
