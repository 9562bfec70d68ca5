/*
 * Passes the resting ECG data held by the parameter start model to the resting ECG analysis model,
 * then clears it from the start model.
 */
package ch.schiller.semaft.app.statemachine.parameterstart;

import ch.schiller.ecg.fileformat.spi.model.RestingEcgData;
import ch.schiller.semaft.activity.parameterstart.ParameterStartModel;
import ch.schiller.semaft.activity.recording.restingecg.analyze.SemaRestingEcgModel;
import ch.schiller.ui.workflow.statemachine.IActivityModelConverter;

/**
 * Converter instance to transform model from a {@link ParameterStartModel} to a
 * {@link SemaRestingEcgModel}.
 */
public class ParamStartToAnalyzeRestingEcgConverter
		implements IActivityModelConverter<ParameterStartModel, SemaRestingEcgModel> {

	@Override
	public void convert(ParameterStartModel inputDataModel, SemaRestingEcgModel outputDataModel) {
		// Throws ClassCastException if the data is not RestingEcgData; a null value passes the
		// cast.
		outputDataModel.fillModelWithRestingEcgData((RestingEcgData) inputDataModel.recordingDataProperty().get());
		inputDataModel.recordingDataProperty().set(null); // reset recording context
	}
}
