package ch.schiller.semaft.app.statemachine.patientsearch;

import ch.schiller.ecg.fileformat.spi.model.RescueData;
import ch.schiller.semaft.activity.patient.searchpatient.PatientSearchModel;
import ch.schiller.semaft.activity.recording.rescue.analyze.SemaRescueModel;
import ch.schiller.ui.workflow.statemachine.IActivityModelConverter;

/**
 * Moves loaded rescue data into the analyzer model.
 */
public class PatientSearchToAnalyzeRescueConverter implements IActivityModelConverter<PatientSearchModel, SemaRescueModel> {

    @Override
    public void convert(PatientSearchModel inputDataModel, SemaRescueModel outputDataModel) {
        // The data must be RescueData or null; any other type throws ClassCastException before the
        // reference is cleared.
        outputDataModel.fillModelWithRescueData((RescueData) inputDataModel.recordingDataProperty().get());
        inputDataModel.recordingDataProperty().set(null); // remove the reference, we don't have it anymore (now we have it only in this context)
    }
}
