package ch.schiller.semaft.activity.recording.restingecg.analyze;

import ch.schiller.semaft.recording.RecordingInfoNode;
import ch.schiller.semaft.recording.analyze.IRecordingSelectionListener;

/**
 * Recording info node displaying basic resting ecg information.
 *
 */
public class RestingEcgRecordingInfo extends RecordingInfoNode<SemaRestingEcgModel> {

	/**
	 * Constructor.
	 *
	 * @param dataModel
	 * @param menuHandler
	 */
	public RestingEcgRecordingInfo(SemaRestingEcgModel dataModel, IRecordingSelectionListener menuHandler) {
		// The same model supplies the displayed data and the lead configuration property handed to
		// the base node.
		super(dataModel, dataModel.leadconfigProperty(), menuHandler);
	}
}
