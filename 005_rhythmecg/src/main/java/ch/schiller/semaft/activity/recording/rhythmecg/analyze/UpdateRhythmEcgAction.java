/*
 * Update-recording action that runs a RhythmEcgUpdater and is registered under the KEY constant.
 */
package ch.schiller.semaft.activity.recording.rhythmecg.analyze;

import ch.schiller.semaft.recording.analyze.UpdateRecordingAction;
import ch.schiller.ui.workflow.Navigator;

public final class UpdateRhythmEcgAction extends UpdateRecordingAction {
	public static final String KEY = "UpdateRhythmEcgAction";

	public UpdateRhythmEcgAction(Navigator navigator, RhythmEcgUpdater updater) {
		super(KEY, navigator, updater);
	}
}
