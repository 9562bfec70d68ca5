/*
 * Moves the recording selected in the patient search into a PDF analysis model. It fills patient,
 * visit and recording data from that recording, then clears the recording from the search model.
 */
package ch.schiller.semaft.app.statemachine.patientsearch;

import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.semaft.activity.patient.searchpatient.PatientSearchModel;
import ch.schiller.semaft.recording.analyze.pdf.SemaPdfModel;
import ch.schiller.ui.workflow.statemachine.IActivityModelConverter;

public class PatientSearchToAnalyzePdfConverter implements IActivityModelConverter<PatientSearchModel, SemaPdfModel> {

    @Override
    public void convert(PatientSearchModel inputDataModel, SemaPdfModel outputDataModel) {
        Recording recording = inputDataModel.recordingProperty().get();

        outputDataModel.fillModelWithPatientData(recording.getVisit().getPatient());
        outputDataModel.fillModelWithVisitData(recording.getVisit());
        outputDataModel.fillModelWithRecordingData(recording);

        // Drops the search model's reference once the PDF model is filled.
        inputDataModel.recordingProperty().set(null);
    }
}
