/*
 * Record-info node for the rhythm ECG model that passes the model's lead configuration property
 * and the menu handler to the base node.
 */
package ch.schiller.semaft.activity.recording.rhythmecg.analyze;

import ch.schiller.semaft.recording.RecordingInfoNode;
import ch.schiller.semaft.recording.analyze.IRecordingSelectionListener;

public class RhythmEcgRecordingInfo extends RecordingInfoNode<SemaRhythmEcgModel> {
	public RhythmEcgRecordingInfo(SemaRhythmEcgModel dataModel, IRecordingSelectionListener menuHandler) {
		super(dataModel, dataModel.leadconfigProperty(), menuHandler);
	}
}
