/*
 * Passes the recording data loaded in the patient search to the SaEcg analysis model, then removes
 * it from the search model.
 */
package ch.schiller.semaft.app.statemachine.patientsearch;

import ch.schiller.ecg.fileformat.spi.model.SaEcgData;
import ch.schiller.semaft.activity.patient.searchpatient.PatientSearchModel;
import ch.schiller.semaft.activity.recording.saecg.analyze.SemaSaEcgModel;
import ch.schiller.ui.workflow.statemachine.IActivityModelConverter;

public class PatientSearchToAnalyzeSaEcgConverter implements IActivityModelConverter<PatientSearchModel, SemaSaEcgModel> {

    @Override
    public void convert(PatientSearchModel inputDataModel, SemaSaEcgModel outputDataModel) {
        // The cast throws ClassCastException if the loaded data is not SaEcgData.
        outputDataModel.fillModelWithSaEcgData((SaEcgData) inputDataModel.recordingDataProperty().get());
        inputDataModel.recordingDataProperty().set(null);
    }
}
