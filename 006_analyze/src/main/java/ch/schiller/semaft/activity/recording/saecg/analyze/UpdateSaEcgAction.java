/*
 * Passes the key "UpdateSaEcgAction", the navigator and a SaEcgUpdater to the generic recording
 * update action.
 */
package ch.schiller.semaft.activity.recording.saecg.analyze;

import ch.schiller.semaft.recording.analyze.UpdateRecordingAction;
import ch.schiller.ui.workflow.Navigator;

class UpdateSaEcgAction extends UpdateRecordingAction {

    public final static String KEY = "UpdateSaEcgAction";
    
    public UpdateSaEcgAction(Navigator navigator, SaEcgUpdater updater) {
        super(KEY, navigator, updater);
    }

}
