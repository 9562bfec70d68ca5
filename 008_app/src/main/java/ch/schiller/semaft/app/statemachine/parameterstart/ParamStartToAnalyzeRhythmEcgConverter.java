/*
 * Passes the rhythm ECG data held by the parameter start model to the rhythm ECG analysis model,
 * then clears it from the start model.
 */
package ch.schiller.semaft.app.statemachine.parameterstart;

import ch.schiller.ecg.fileformat.spi.model.RestingRhythmEcgData;
import ch.schiller.semaft.activity.parameterstart.ParameterStartModel;
import ch.schiller.semaft.activity.recording.rhythmecg.analyze.SemaRhythmEcgModel;
import ch.schiller.ui.workflow.statemachine.IActivityModelConverter;

/**
 * Converter instance to transform model from a {@link ParameterStartModel}
 * to a {@link SemaRhythmEcgModel}.
 */
public class ParamStartToAnalyzeRhythmEcgConverter
		implements IActivityModelConverter<ParameterStartModel, SemaRhythmEcgModel> {

	@Override
	public void convert(ParameterStartModel inputDataModel, SemaRhythmEcgModel outputDataModel) {
		// Throws ClassCastException if the data is not RestingRhythmEcgData; a null value passes
		// the cast.
		outputDataModel.fillModelWithRhythmEcgData((RestingRhythmEcgData) inputDataModel.recordingDataProperty().get());
		inputDataModel.recordingDataProperty().set(null); // reset recording context
	}
}
