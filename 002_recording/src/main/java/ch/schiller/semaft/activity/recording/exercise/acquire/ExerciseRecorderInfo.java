package ch.schiller.semaft.activity.recording.exercise.acquire;

import ch.schiller.semaft.recording.RecordingInfoNode;

/**
 * The recording info displaying the lead configuration
 */
public final class ExerciseRecorderInfo extends RecordingInfoNode<ExerciseRecorderModel> {

	/**
	 * Creates a new recorder info
	 *
	 * @param dataModel the data model
	 */
	public ExerciseRecorderInfo(ExerciseRecorderModel dataModel) {
		// Shows the model's lead configuration property; the third constructor argument is null.
		super(dataModel, dataModel.leadconfigProperty(), null);
	}

}
