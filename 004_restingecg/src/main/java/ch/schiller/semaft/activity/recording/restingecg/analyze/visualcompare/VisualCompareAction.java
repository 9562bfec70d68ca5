/*
 * Navigation action that opens the visual compare activity when triggered. Its label is translated
 * from the "VisualCompareAction.Text" key, and it carries the recording-compare icon and the
 * "navigation-action" style class.
 */
package ch.schiller.semaft.activity.recording.restingecg.analyze.visualcompare;

import ch.schiller.commons.I18N;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.fx.components.icon.SchillerIconViewFactory;
import ch.schiller.ui.workflow.ActivityAction;
import ch.schiller.ui.workflow.Navigator;

public final class VisualCompareAction extends ActivityAction {

    public static final String KEY = "VisualCompareAction";


    public VisualCompareAction(Navigator navigator) {
        super(KEY, I18N.translate(VisualCompareAction.class, "VisualCompareAction.Text"),
                SchillerIconViewFactory.createGlyph(ESchillerIcon.RECORDING_COMPARE));
        setEventHandler(evt -> navigator.navigateToActivity(EVisualCompareActivities.VisualCompare));
        getStyleClass().add("navigation-action");
    }

}
