/*
 * Fills the resting ECG analysis model from the preloaded resting recording data. It then
 * overwrites the target's related, changed-recording and changed-patient lists with copies from
 * the input model.
 */
package ch.schiller.semaft.app.statemachine.analyzerecording;

import ch.schiller.ecg.fileformat.spi.model.RestingEcgData;
import ch.schiller.recording.model.IChangedRecordingsModel;
import ch.schiller.recording.model.IPreloadRecordingModel;
import ch.schiller.recording.model.IRelatedRecordingsModel;
import ch.schiller.semaft.activity.recording.restingecg.analyze.SemaRestingEcgModel;
import ch.schiller.ui.workflow.statemachine.IActivityModelConverter;

import java.util.ArrayList;

public class AnalyzeRecordingToAnalyzeRestingEcgConverter<T extends IChangedRecordingsModel &
    IRelatedRecordingsModel & IPreloadRecordingModel>
    implements IActivityModelConverter<T, SemaRestingEcgModel> {

  @Override
  public void convert(T inputDataModel, SemaRestingEcgModel outputDataModel) {
    // The preloaded data must be RestingEcgData; any other data type throws ClassCastException
    // before the fill step runs.
    RestingEcgData restingEcgData = (RestingEcgData) inputDataModel.preloadedRecordingDataProperty().get();
    outputDataModel.fillModelWithRestingEcgData(restingEcgData);
    // setAll replaces the target's contents completely, and the new ArrayList gives the target a
    // copy instead of a shared list.
    outputDataModel.getRelatedRecordings().setAll(new ArrayList<>(inputDataModel.getRelatedRecordings()));
    outputDataModel.getChangedRecordings().setAll(new ArrayList<>(inputDataModel.getChangedRecordings()));
    outputDataModel.getChangedPatients().setAll(new ArrayList<>(inputDataModel.getChangedPatients()));
  }
}
