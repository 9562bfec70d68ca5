package ch.schiller.semaft.app.statemachine.patientsearch;

import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.semaft.activity.patient.searchpatient.PatientSearchModel;
import ch.schiller.semaft.activity.reassign.RecordingReassignModel;
import ch.schiller.ui.workflow.statemachine.IActivityModelConverter;

/**
 * Loads the source patient, visit and recording of the reassign model from one recording.
 */
public class PatientSearchToRecordingReassignConverter implements IActivityModelConverter<PatientSearchModel, RecordingReassignModel> {

    @Override
    public void convert(PatientSearchModel inputDataModel, RecordingReassignModel outputDataModel) {
        // Must be set and have a visit. Because the property is cleared below, a second call
        // without a new selection throws.
        Recording recording = inputDataModel.recordingProperty().get();

        outputDataModel.getSourcePatientModel().fillModelWithPatientData(recording.getVisit().getPatient());
        outputDataModel.getSourceVisitModel().fillModelWithVisitData(recording.getVisit());
        outputDataModel.getSourceRecordingModel().fillModelWithRecordingData(recording);

        inputDataModel.recordingProperty().set(null);
    }
}
