/*
 * Hands the spirometry updater and navigator to the generic recording update action under its own
 * key.
 */
package ch.schiller.semaft.activity.recording.spirometry.analyze;

import ch.schiller.semaft.recording.analyze.UpdateRecordingAction;
import ch.schiller.ui.workflow.Navigator;

/**
 * Update action for spirometry recordings.
 */
class UpdateSpirometryAction extends UpdateRecordingAction
{
    public static final String KEY = "UpdateSpirometryAction";

    public UpdateSpirometryAction(final Navigator navigator,
                                  final SpirometryUpdater updater)
    {
        super(KEY, navigator, updater);
    }
}
