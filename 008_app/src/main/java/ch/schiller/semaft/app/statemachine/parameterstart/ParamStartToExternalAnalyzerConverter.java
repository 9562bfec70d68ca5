/*
 * Copies the parameter start model's commands to the external analyzer model as one value. The
 * start model keeps its commands, since nothing here clears them.
 */
package ch.schiller.semaft.app.statemachine.parameterstart;

import ch.schiller.semaft.activity.externalanalyzer.ExternalAnalyzerModel;
import ch.schiller.semaft.activity.parameterstart.ParameterStartModel;
import ch.schiller.ui.workflow.statemachine.IActivityModelConverter;

/**
 * Converter instance to transform model from a {@link ParameterStartModel}
 * to a {@link ExternalAnalyzerModel}.
 */
public class ParamStartToExternalAnalyzerConverter
implements IActivityModelConverter<ParameterStartModel, ExternalAnalyzerModel> {

	@Override
	public void convert(ParameterStartModel inputDataModel, ExternalAnalyzerModel outputDataModel) {
		outputDataModel.commandsProperty().set(inputDataModel.commandsProperty().get());
	}
}
