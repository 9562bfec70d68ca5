/*
 * Fills the PDF analysis model from the preloaded Recording entity: patient first, then visit,
 * then the recording itself. It then copies the input's related, changed-recording and
 * changed-patient lists into the target.
 */
package ch.schiller.semaft.app.statemachine.analyzerecording;

import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.recording.model.IChangedRecordingsModel;
import ch.schiller.recording.model.IPreloadRecordingModel;
import ch.schiller.recording.model.IRelatedRecordingsModel;
import ch.schiller.semaft.recording.analyze.pdf.SemaPdfModel;
import ch.schiller.ui.workflow.statemachine.IActivityModelConverter;

import java.util.ArrayList;

public class AnalyzeRecordingToAnalyzePdfConverter<T extends IChangedRecordingsModel &
    IRelatedRecordingsModel & IPreloadRecordingModel>
    implements IActivityModelConverter<T, SemaPdfModel> {

  @Override
  public void convert(T inputDataModel, SemaPdfModel outputDataModel) {
    // Unlike the sibling converters, this one reads the Recording entity and not parsed recording
    // data. A null recording, or a recording whose visit is null, fails with NullPointerException
    // on the next line.
    Recording recording = inputDataModel.preloadedRecordingProperty().get();
    // The patient, visit and recording data all come from the same recording, through its visit.
    outputDataModel.fillModelWithPatientData(recording.getVisit().getPatient());
    outputDataModel.fillModelWithVisitData(recording.getVisit());
    outputDataModel.fillModelWithRecordingData(recording);

    // Each copy replaces the target list's contents with a snapshot of the input list at the
    // moment convert runs.
    outputDataModel.getRelatedRecordings().setAll(new ArrayList<>(inputDataModel.getRelatedRecordings()));
    outputDataModel.getChangedRecordings().setAll(new ArrayList<>(inputDataModel.getChangedRecordings()));
    outputDataModel.getChangedPatients().setAll(new ArrayList<>(inputDataModel.getChangedPatients()));
  }
}
