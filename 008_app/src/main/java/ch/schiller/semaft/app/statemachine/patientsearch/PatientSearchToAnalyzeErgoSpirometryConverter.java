package ch.schiller.semaft.app.statemachine.patientsearch;

import ch.schiller.ecg.fileformat.spi.model.ErgoSpirometryData;
import ch.schiller.semaft.activity.patient.searchpatient.PatientSearchModel;
import ch.schiller.semaft.activity.recording.exercise.analyze.SemaExerciseEcgModel;
import ch.schiller.ui.workflow.statemachine.IActivityModelConverter;

/**
 * Hands the loaded ergospirometry recording to the analyzer model and passes the analyzer commands
 * along.
 */
public class PatientSearchToAnalyzeErgoSpirometryConverter implements IActivityModelConverter<PatientSearchModel, SemaExerciseEcgModel> {

    /**
     * The recording data must be ErgoSpirometryData or null; any other type throws
     * ClassCastException.
     */
    @Override
    public void convert(PatientSearchModel inputDataModel, SemaExerciseEcgModel outputDataModel) {
        // the model for ErgoSpirometry analyzing is the same as for ExerciseEcg, so we are just 'reusing' the reference to the already loaded data
        outputDataModel.fillModelWithErgoSpirometryData((ErgoSpirometryData) inputDataModel.recordingDataProperty().get());
        // Unlike the exercise ECG path, the analyzer commands travel with the data here.
        outputDataModel.analyzerCommandsProperty().set(inputDataModel.analyzerCommandsProperty().get());
        inputDataModel.recordingDataProperty().set(null); // remove the reference, we don't have it anymore (now we have it only in this context)
    }
}
