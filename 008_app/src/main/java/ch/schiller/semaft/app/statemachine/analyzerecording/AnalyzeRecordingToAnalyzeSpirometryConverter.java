/*
 * Fills the spirometry analysis model from the preloaded spirometry data. It then copies the
 * input's related, changed-recording and changed-patient lists into the target model.
 */
package ch.schiller.semaft.app.statemachine.analyzerecording;

import ch.schiller.ecg.fileformat.spi.model.SpirometryData;
import ch.schiller.recording.model.IChangedRecordingsModel;
import ch.schiller.recording.model.IPreloadRecordingModel;
import ch.schiller.recording.model.IRelatedRecordingsModel;
import ch.schiller.semaft.activity.recording.spirometry.analyze.SemaSpirometryModel;
import ch.schiller.ui.workflow.statemachine.IActivityModelConverter;

import java.util.ArrayList;

public class AnalyzeRecordingToAnalyzeSpirometryConverter<T extends IChangedRecordingsModel &
    IRelatedRecordingsModel & IPreloadRecordingModel>
    implements IActivityModelConverter<T, SemaSpirometryModel> {

  @Override
  public void convert(T inputDataModel, SemaSpirometryModel outputDataModel) {
    // The cast requires SpirometryData; preloaded data of any other kind throws ClassCastException
    // before the fill step.
    SpirometryData spirometryData = (SpirometryData) inputDataModel.preloadedRecordingDataProperty().get();
    outputDataModel.fillModelWithSpirometryData(spirometryData);
    // Each list is copied into a new ArrayList before setAll, so the target holds its own snapshot
    // of the input's current lists.
    outputDataModel.getRelatedRecordings().setAll(new ArrayList<>(inputDataModel.getRelatedRecordings()));
    outputDataModel.getChangedRecordings().setAll(new ArrayList<>(inputDataModel.getChangedRecordings()));
    outputDataModel.getChangedPatients().setAll(new ArrayList<>(inputDataModel.getChangedPatients()));
  }
}
