/*
 * Passes the commands chosen in the general recorder to the external recorder model. Only that one
 * value is copied and there is no reset, so all other target state stays as it was.
 */
package ch.schiller.semaft.app.statemachine.recorder;

import ch.schiller.semaft.activity.externalrecorder.ExternalRecorderModel;
import ch.schiller.semaft.activity.recorder.RecorderModel;
import ch.schiller.ui.workflow.statemachine.IActivityModelConverter;

public class RecorderToExternalRecorderConverter
		implements IActivityModelConverter<RecorderModel, ExternalRecorderModel> {

	@Override
	public void convert(RecorderModel inputDataModel, ExternalRecorderModel outputDataModel) {
		// transfer the selected commands to execute in external recorder
		outputDataModel.commandsProperty().set(inputDataModel.commandsProperty().get());
	}
}
