package ch.schiller.semaft.app.statemachine.parameterstart;

import ch.schiller.ecg.fileformat.spi.model.RescueData;
import ch.schiller.semaft.activity.parameterstart.ParameterStartModel;
import ch.schiller.semaft.activity.recording.rescue.analyze.SemaRescueModel;
import ch.schiller.ui.workflow.statemachine.IActivityModelConverter;

/**
 * Converter instance to transform model from a {@link ParameterStartModel} to a
 * {@link SemaRescueModel}.
 */
public class ParamStartToAnalyzeRescueConverter implements
		IActivityModelConverter<ParameterStartModel, SemaRescueModel> {

	/**
	 * Moves the held RescueData into the rescue analysis model, then sets the input's recording
	 * data to null.
	 */
	@Override
	public void convert(ParameterStartModel inputDataModel, SemaRescueModel outputDataModel) {
		// Other data types fail this cast with ClassCastException.
		outputDataModel.fillModelWithRescueData((RescueData) inputDataModel.recordingDataProperty().get());	
		inputDataModel.recordingDataProperty().set(null); // reset recording context
	}
}
