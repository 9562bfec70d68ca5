/*
 * Fills the reassign model's source patient, visit and recording sub-models from the Recording
 * selected in the search model, then clears that selection. Patient and visit come from the
 * recording's own visit chain.
 */
package ch.schiller.semaft.app.statemachine.recordingsearch;

import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.semaft.activity.reassign.RecordingReassignModel;
import ch.schiller.semaft.activity.recordingsearch.RecordingSearchModel;
import ch.schiller.ui.workflow.statemachine.IActivityModelConverter;

public class RecordingSearchToRecordingReassignConverter implements IActivityModelConverter<RecordingSearchModel, RecordingReassignModel>
{
    @Override
    public void convert(RecordingSearchModel inputDataModel, RecordingReassignModel outputDataModel)
    {
        // The recording and its visit must be non-null, or the chain below throws
        // NullPointerException and the selection is not cleared.
        Recording recording = inputDataModel.recordingProperty().get();

        outputDataModel.getSourcePatientModel().fillModelWithPatientData(recording.getVisit().getPatient());
        outputDataModel.getSourceVisitModel().fillModelWithVisitData(recording.getVisit());
        outputDataModel.getSourceRecordingModel().fillModelWithRecordingData(recording);

        inputDataModel.recordingProperty().set(null);
    }
}
