/*
 * Navigation action that opens the SVC spirometry recorder activity when it is triggered.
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
public final class StartSpirometrySvcAction extends ActivityAction {
    public static final String KEY = "StartSpirometrySvcAction";

    public StartSpirometrySvcAction(Navigator navigator) {
        super(KEY, I18N.translate(StartSpirometrySvcAction.class, "StartSpirometrySvcAction.Text"),
              ESchillerIcon.SPIRO_SVC.createIconLabel());
        getStyleClass().add("navigation-action");
        // Each trigger asks the navigator captured at construction to open SpirometrySvcRecorder.
        setEventHandler(e -> navigator.navigateToActivity(ERecorderActivities.SpirometrySvcRecorder));
    }
}
