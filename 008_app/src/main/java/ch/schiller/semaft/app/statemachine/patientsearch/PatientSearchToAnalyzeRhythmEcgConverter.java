package ch.schiller.semaft.app.statemachine.patientsearch;

import ch.schiller.ecg.fileformat.spi.model.RestingRhythmEcgData;
import ch.schiller.semaft.activity.patient.searchpatient.PatientSearchModel;
import ch.schiller.semaft.activity.recording.rhythmecg.analyze.SemaRhythmEcgModel;
import ch.schiller.ui.workflow.statemachine.IActivityModelConverter;

/**
 * Moves loaded rhythm data, typed as RestingRhythmEcgData, into the rhythm analyzer model.
 */
public class PatientSearchToAnalyzeRhythmEcgConverter implements IActivityModelConverter<PatientSearchModel, SemaRhythmEcgModel> {

    @Override
    public void convert(PatientSearchModel inputDataModel, SemaRhythmEcgModel outputDataModel) {
        // Any other data type throws ClassCastException before the search model drops its
        // reference.
        outputDataModel.fillModelWithRhythmEcgData((RestingRhythmEcgData) inputDataModel.recordingDataProperty().get());
        inputDataModel.recordingDataProperty().set(null); // remove the reference, we don't have it anymore (now we have it only in this context)
    }
}
