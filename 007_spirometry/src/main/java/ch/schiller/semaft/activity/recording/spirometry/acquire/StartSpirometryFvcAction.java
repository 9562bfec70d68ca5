/*
 * Navigation action that opens the FVC spirometry recorder activity when it is triggered.
 */
package ch.schiller.semaft.activity.recording.spirometry.acquire;

import ch.schiller.commons.I18N;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.semaft.activity.recording.ERecorderActivities;
import ch.schiller.ui.workflow.ActivityAction;
import ch.schiller.ui.workflow.Navigator;

/**
 * KEY is the identifier passed to ActivityAction, and the caption comes from the translation key
 * with the same name.
 */
public final class StartSpirometryFvcAction extends ActivityAction {
    public static final String KEY = "StartSpirometryFvcAction";

    public StartSpirometryFvcAction(Navigator navigator) {
        super(KEY, I18N.translate(StartSpirometryFvcAction.class, "StartSpirometryFvcAction.Text"),
              ESchillerIcon.SPIRO_FVC.createIconLabel());
        getStyleClass().add("navigation-action");
        // Each trigger asks the navigator captured at construction to open SpirometryFvcRecorder.
        setEventHandler(e -> navigator.navigateToActivity(ERecorderActivities.SpirometryFvcRecorder));
    }
}
