package ch.schiller.semaft.app.statemachine.patientsearch;

import ch.schiller.ecg.fileformat.spi.model.ExerciseEcgData;
import ch.schiller.semaft.activity.patient.searchpatient.PatientSearchModel;
import ch.schiller.semaft.activity.recording.exercise.analyze.SemaExerciseEcgModel;
import ch.schiller.ui.workflow.statemachine.IActivityModelConverter;

/**
 * Moves loaded exercise ECG data into the analyzer model; the search model then gives up its
 * reference.
 */
public class PatientSearchToAnalyzeExerciseEcgConverter implements IActivityModelConverter<PatientSearchModel, SemaExerciseEcgModel> {

    /**
     * The data must be ExerciseEcgData or null, otherwise ClassCastException. Analyzer commands
     * are not copied on this path.
     */
    @Override
    public void convert(PatientSearchModel inputDataModel, SemaExerciseEcgModel outputDataModel) {
        // the model for ExerciseEcg analyze is the same as for ErgoSpirometry, so we are just 'reusing' the reference to the already loaded data
        outputDataModel.fillModelWithExerciseEcgData((ExerciseEcgData) inputDataModel.recordingDataProperty().get());
        inputDataModel.recordingDataProperty().set(null); // remove the reference, we don't have it anymore (now we have it only in this context)
    }
}
