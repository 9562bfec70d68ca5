/*
 * Passes the spirometry data held by the parameter start model to the spirometry analysis model,
 * then clears it from the start model.
 */
package ch.schiller.semaft.app.statemachine.parameterstart;

import ch.schiller.ecg.fileformat.spi.model.SpirometryData;
import ch.schiller.semaft.activity.parameterstart.ParameterStartModel;
import ch.schiller.semaft.activity.recording.spirometry.analyze.SemaSpirometryModel;
import ch.schiller.ui.workflow.statemachine.IActivityModelConverter;

/**
 * Converter instance to transform model from a {@link ParameterStartModel} to a
 * {@link SemaSpirometryModel}.
 */
public class ParamStartToAnalyzeSpirometryConverter
		implements IActivityModelConverter<ParameterStartModel, SemaSpirometryModel> {

	@Override
	public void convert(ParameterStartModel inputDataModel, SemaSpirometryModel outputDataModel) {
		// Throws ClassCastException if the data is not SpirometryData; a null value passes the
		// cast.
		outputDataModel.fillModelWithSpirometryData((SpirometryData) inputDataModel.recordingDataProperty().get());	
		inputDataModel.recordingDataProperty().set(null); // reset recording context
	}
}
