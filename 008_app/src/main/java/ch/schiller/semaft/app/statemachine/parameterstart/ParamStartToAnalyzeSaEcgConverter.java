package ch.schiller.semaft.app.statemachine.parameterstart;

import ch.schiller.ecg.fileformat.spi.model.SaEcgData;
import ch.schiller.semaft.activity.parameterstart.ParameterStartModel;
import ch.schiller.semaft.activity.recording.saecg.analyze.SemaSaEcgModel;
import ch.schiller.ui.workflow.statemachine.IActivityModelConverter;

/**
 * Converter instance to transform model from a {@link ParameterStartModel} to a {@link SemaSaEcgModel}.
 */
public class ParamStartToAnalyzeSaEcgConverter implements IActivityModelConverter<ParameterStartModel, SemaSaEcgModel> {

	/**
	 * Fills the SaEcg analysis model and clears the input's recording data; related recordings are
	 * not touched here.
	 */
	@Override
	public void convert(ParameterStartModel inputDataModel, SemaSaEcgModel outputDataModel) {
		// The cast fails for anything but SaEcgData.
		outputDataModel.fillModelWithSaEcgData((SaEcgData) inputDataModel.recordingDataProperty().get());
		inputDataModel.recordingDataProperty().set(null); // reset recording context
	}
}
