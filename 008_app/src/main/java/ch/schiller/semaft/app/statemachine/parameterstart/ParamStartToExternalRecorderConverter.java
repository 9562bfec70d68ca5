/*
 * Copies the parameter start model's commands to the external recorder model as one value. The
 * start model keeps its commands, since nothing here clears them.
 */
package ch.schiller.semaft.app.statemachine.parameterstart;

import ch.schiller.semaft.activity.externalrecorder.ExternalRecorderModel;
import ch.schiller.semaft.activity.parameterstart.ParameterStartModel;
import ch.schiller.ui.workflow.statemachine.IActivityModelConverter;

/**
 * Converter instance to transform model from a {@link ParameterStartModel}
 * to a {@link ExternalRecorderModel}.
 */
public class ParamStartToExternalRecorderConverter
		implements IActivityModelConverter<ParameterStartModel, ExternalRecorderModel> {

	@Override
	public void convert(ParameterStartModel inputDataModel, ExternalRecorderModel outputDataModel) {
		outputDataModel.commandsProperty().set(inputDataModel.commandsProperty().get());
	}
}
