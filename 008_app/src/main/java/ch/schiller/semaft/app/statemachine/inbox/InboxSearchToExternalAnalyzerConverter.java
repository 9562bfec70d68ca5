package ch.schiller.semaft.app.statemachine.inbox;

import ch.schiller.semaft.activity.externalanalyzer.ExternalAnalyzerModel;
import ch.schiller.semaft.activity.inbox.InboxSearchModel;
import ch.schiller.ui.workflow.statemachine.IActivityModelConverter;

/**
 * Converter instance to transform model from a {@link InboxSearchModel} to
 * a {@link ExternalAnalyzerModel}.
 */
public class InboxSearchToExternalAnalyzerConverter implements
		IActivityModelConverter<InboxSearchModel, ExternalAnalyzerModel> {

	/**
	 * Passes on only the analyzer commands; the inbox's recording and recording data are left as
	 * they are.
	 */
	@Override
	public void convert(InboxSearchModel inputDataModel, ExternalAnalyzerModel outputDataModel) {
		outputDataModel.commandsProperty().set(inputDataModel.analyzerCommandsProperty().get());
	}
}
