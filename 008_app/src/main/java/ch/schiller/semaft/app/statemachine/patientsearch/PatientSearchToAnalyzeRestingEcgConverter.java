package ch.schiller.semaft.app.statemachine.patientsearch;

import ch.schiller.ecg.fileformat.spi.model.RestingEcgData;
import ch.schiller.semaft.activity.patient.searchpatient.PatientSearchModel;
import ch.schiller.semaft.activity.recording.restingecg.analyze.SemaRestingEcgModel;
import ch.schiller.ui.workflow.statemachine.IActivityModelConverter;

/**
 * Moves loaded resting ECG data into the analyzer model.
 */
public class PatientSearchToAnalyzeRestingEcgConverter implements IActivityModelConverter<PatientSearchModel, SemaRestingEcgModel> {

    @Override
    public void convert(PatientSearchModel inputDataModel, SemaRestingEcgModel outputDataModel) {
        // The data must be RestingEcgData or null; another type throws ClassCastException and the
        // reference stays in place.
        outputDataModel.fillModelWithRestingEcgData((RestingEcgData) inputDataModel.recordingDataProperty().get());
        inputDataModel.recordingDataProperty().set(null); // remove the reference, we don't have it anymore (now we have it only in this context)
    }

}
