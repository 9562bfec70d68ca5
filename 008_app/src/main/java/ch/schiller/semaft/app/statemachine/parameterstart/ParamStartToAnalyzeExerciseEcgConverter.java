/*
 * Passes the exercise ECG data held by the parameter start model to the exercise ECG analysis
 * model, then clears it so the start model no longer holds it.
 */
package ch.schiller.semaft.app.statemachine.parameterstart;

import ch.schiller.ecg.fileformat.spi.model.ExerciseEcgData;
import ch.schiller.semaft.activity.parameterstart.ParameterStartModel;
import ch.schiller.semaft.activity.recording.exercise.analyze.SemaExerciseEcgModel;
import ch.schiller.ui.workflow.statemachine.IActivityModelConverter;

/**
 * Converter instance to transform model from a {@link ParameterStartModel}
 * to a {@link SemaExerciseEcgModel}.
 */
public class ParamStartToAnalyzeExerciseEcgConverter
		implements IActivityModelConverter<ParameterStartModel, SemaExerciseEcgModel> {

	@Override
	public void convert(ParameterStartModel inputDataModel, SemaExerciseEcgModel outputDataModel) {
		// Throws ClassCastException if the data is not ExerciseEcgData.
		outputDataModel.fillModelWithExerciseEcgData((ExerciseEcgData) inputDataModel.recordingDataProperty().get());
		inputDataModel.recordingDataProperty().set(null); // reset recording context
	}
}
