/*
 * Toolbar action that starts the given FetchWorkitemService and shows its progress. The icon is
 * bound to the service's running state: a progress indicator while a fetch runs, a download icon
 * otherwise.
 */
package ch.schiller.semaft.activity.worklist.recorder;

import ch.schiller.commons.I18N;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.ui.workflow.ActivityAction;

import javafx.beans.binding.Bindings;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressIndicator;

public final class FetchWorklistAction extends ActivityAction {
    public static final String KEY = "FetchWorklistAction";

    public FetchWorklistAction(final FetchWorkitemService fetchWorkitemService) {
        super(KEY, I18N.translate(FetchWorklistAction.class, "FetchWorklistAction.Text"), null);

        Label iconLabel = new Label();
        iconLabel.getStyleClass().add("icon-label");
        // Both graphics are created once and swapped by the binding. The cast gives Bindings.when
        // a common Node type for then and otherwise.
        iconLabel.graphicProperty().bind(Bindings.when(fetchWorkitemService.runningProperty())
                                                 .then((javafx.scene.Node) new ProgressIndicator())
                                                 .otherwise(ESchillerIcon.DOWNLOAD.createIconLabel()));
        setGraphic(iconLabel);

        getStyleClass().add("navigation-action");

        setEventHandler(e -> {
            // Clicks during a run are ignored. restart resets a succeeded or failed service, which
            // a plain start would reject because it needs the READY state.
            if (!fetchWorkitemService.isRunning()) {
                fetchWorkitemService.restart();
            }
        });
    }
}
