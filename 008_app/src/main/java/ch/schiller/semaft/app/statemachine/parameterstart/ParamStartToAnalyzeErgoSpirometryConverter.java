/*
 * Passes the ergospirometry data held by the parameter start model to the exercise ECG analysis
 * model, then clears it from the start model. Unlike the inbox path, no analyzer commands or
 * related recordings are set here.
 */
package ch.schiller.semaft.app.statemachine.parameterstart;

import ch.schiller.ecg.fileformat.spi.model.ErgoSpirometryData;
import ch.schiller.semaft.activity.parameterstart.ParameterStartModel;
import ch.schiller.semaft.activity.recording.exercise.analyze.SemaExerciseEcgModel;
import ch.schiller.ui.workflow.statemachine.IActivityModelConverter;

/**
 * Converter instance to transform model from a {@link ParameterStartModel}
 * to a {@link SemaExerciseEcgModel}.
 */
public class ParamStartToAnalyzeErgoSpirometryConverter
implements IActivityModelConverter<ParameterStartModel, SemaExerciseEcgModel> {

	/**
	 * The cast throws ClassCastException if the data is of another type.
	 */
	@Override
	public void convert(ParameterStartModel inputDataModel, SemaExerciseEcgModel outputDataModel) {
		outputDataModel.fillModelWithErgoSpirometryData((ErgoSpirometryData) inputDataModel.recordingDataProperty().get());	
		inputDataModel.recordingDataProperty().set(null); // reset recording context
	}
}
