/*
 * Navigation action whose click asks the given navigator to go back, and whose caption and icon
 * depend on whether the state machine has allowed activities registered.
 */
package ch.schiller.semaft.activity;

import ch.schiller.commons.I18N;
import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.fx.components.icon.SchillerIconViewFactory;
import ch.schiller.ui.workflow.ActivityAction;
import ch.schiller.ui.workflow.Navigator;
import ch.schiller.ui.workflow.statemachine.StateMachine;

import javafx.scene.Node;

public final class BackAction extends ActivityAction {

    public static final String KEY = "BackAction";

    public BackAction(Navigator navigator, final boolean useSearchAsDisplayName) {
        // The caption is fixed at construction, so later changes to the allowed activities do not
        // update it.
        super(KEY, getDisplayName(useSearchAsDisplayName), null);
        setGraphic(createGraphic());
        setEventHandler(e -> navigator.navigateBack());
        getStyleClass().add("navigation-action");
    }
    
    private static String getDisplayName(final boolean useSearchAsCaption) {
        // Allowed activities take precedence over the search flag: with any registered the caption
        // is Close, even if useSearchAsDisplayName is true.
        if (!ServiceLookup.lookup(StateMachine.class).getAllowedActivities().isEmpty()) {
            // With allowed activities registered, the action is shown as close
            return I18N.translate(BackAction.class, "BackAction.Close");
        } else if (useSearchAsCaption) {
            // Button caption used for searching
            return I18N.translate(BackAction.class, "BackAction.Search");
        } else {
            return I18N.translate(BackAction.class, "BackAction.Text");
        }
    }
    
    private Node createGraphic() {
        // Uses the same check as getDisplayName so that the icon matches the caption, with the
        // cross going with Close.
        if (ServiceLookup.lookup(StateMachine.class).getAllowedActivities().isEmpty()) {
            // Arrow when navigating back, cross when closing
            return SchillerIconViewFactory.createGlyph(ESchillerIcon.ARROW_LEFT);
        } else {
            return SchillerIconViewFactory.createGlyph(ESchillerIcon.TIMES);
        }
    }
}
