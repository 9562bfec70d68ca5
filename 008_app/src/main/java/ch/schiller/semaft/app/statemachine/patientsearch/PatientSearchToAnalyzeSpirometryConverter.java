/*
 * Passes the recording data loaded in the patient search to the spirometry analysis model, then
 * clears it so the search model no longer holds it.
 */
package ch.schiller.semaft.app.statemachine.patientsearch;

import ch.schiller.ecg.fileformat.spi.model.SpirometryData;
import ch.schiller.semaft.activity.patient.searchpatient.PatientSearchModel;
import ch.schiller.semaft.activity.recording.spirometry.analyze.SemaSpirometryModel;
import ch.schiller.ui.workflow.statemachine.IActivityModelConverter;

public class PatientSearchToAnalyzeSpirometryConverter implements IActivityModelConverter<PatientSearchModel, SemaSpirometryModel> {

    @Override
    public void convert(PatientSearchModel inputDataModel, SemaSpirometryModel outputDataModel) {
        // The cast fails with ClassCastException unless SpirometryData was loaded.
        outputDataModel.fillModelWithSpirometryData((SpirometryData) inputDataModel.recordingDataProperty().get());
        inputDataModel.recordingDataProperty().set(null);
    }
}
