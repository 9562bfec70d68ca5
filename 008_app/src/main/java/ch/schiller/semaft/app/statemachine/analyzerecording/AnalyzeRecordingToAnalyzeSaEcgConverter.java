/*
 * Fills the signal-averaged ECG analysis model from the preloaded SA-ECG data, then replaces the
 * target's related, changed-recording and changed-patient lists with copies from the input model.
 */
package ch.schiller.semaft.app.statemachine.analyzerecording;

import ch.schiller.ecg.fileformat.spi.model.SaEcgData;
import ch.schiller.recording.model.IChangedRecordingsModel;
import ch.schiller.recording.model.IPreloadRecordingModel;
import ch.schiller.recording.model.IRelatedRecordingsModel;
import ch.schiller.semaft.activity.recording.saecg.analyze.SemaSaEcgModel;
import ch.schiller.ui.workflow.statemachine.IActivityModelConverter;

import java.util.ArrayList;

public class AnalyzeRecordingToAnalyzeSaEcgConverter<T extends IChangedRecordingsModel &
    IRelatedRecordingsModel & IPreloadRecordingModel>
    implements IActivityModelConverter<T, SemaSaEcgModel> {

  @Override
  public void convert(T inputDataModel, SemaSaEcgModel outputDataModel) {
    // Preloaded data of any type other than SaEcgData throws ClassCastException, before the output
    // model is filled.
    SaEcgData saecgData = (SaEcgData) inputDataModel.preloadedRecordingDataProperty()
        .get();
    outputDataModel.fillModelWithSaEcgData(saecgData);
    // The lists are copied after the fill step, and each setAll replaces the target list's
    // previous contents.
    outputDataModel.getRelatedRecordings().setAll(new ArrayList<>(inputDataModel.getRelatedRecordings()));
    outputDataModel.getChangedRecordings().setAll(new ArrayList<>(inputDataModel.getChangedRecordings()));
    outputDataModel.getChangedPatients().setAll(new ArrayList<>(inputDataModel.getChangedPatients()));
  }
}
