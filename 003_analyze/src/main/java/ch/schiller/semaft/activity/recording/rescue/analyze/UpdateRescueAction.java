package ch.schiller.semaft.activity.recording.rescue.analyze;

import ch.schiller.semaft.recording.analyze.UpdateRecordingAction;
import ch.schiller.ui.workflow.Navigator;

/**
 * updates the given recording.
 *
 */
public final class UpdateRescueAction extends UpdateRecordingAction {
  public static final String KEY = "UpdateRescueAction";

  /**
   * constructor.
   * @param navigator the navigation component.
   * @param updater the updater instance.
   */
  public UpdateRescueAction(final Navigator navigator, final RescueUpdater updater) {
    // KEY is handed to the base action, so changing its text changes the key this action is known
    // by.
    super(KEY, navigator, updater);
  }

}
