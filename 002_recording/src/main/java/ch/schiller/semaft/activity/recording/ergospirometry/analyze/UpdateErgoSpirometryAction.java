/*
 * Binds the generic update-recording action to the ergospirometry updater under a fixed key.
 */
package ch.schiller.semaft.activity.recording.ergospirometry.analyze;

import ch.schiller.semaft.recording.analyze.UpdateRecordingAction;
import ch.schiller.ui.workflow.Navigator;

public final class UpdateErgoSpirometryAction extends UpdateRecordingAction {

    /**
     * The navigation bar default in ErgoSpirometryAnalyzeLayoutSettings refers to this key.
     */
    public static final String KEY = "UpdateErgoSpirometryAction";

    public UpdateErgoSpirometryAction(Navigator navigator, ErgoSpirometryUpdater updater) {
        super(KEY, navigator, updater);
    }
}
