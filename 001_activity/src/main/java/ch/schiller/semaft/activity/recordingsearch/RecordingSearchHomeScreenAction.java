/*
 * Offers the recording search as a home screen entry. The constructor ties it to the
 * RecordingSearch initial activity under KEY. It builds its button lazily and releases it on
 * dispose.
 */
package ch.schiller.semaft.activity.recordingsearch;

import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.fx.components.icon.SchillerIconViewFactory;
import ch.schiller.semaft.activity.homescreen.AbstractWorkflowAction;
import ch.schiller.semaft.activity.homescreen.HomeScreenButton;
import ch.schiller.semaft.activity.homescreen.IHomeScreenAction;
import ch.schiller.semaft.settings.general.EInitialActivity;

import javafx.scene.Node;

public class RecordingSearchHomeScreenAction extends AbstractWorkflowAction implements IHomeScreenAction {

    public static final String KEY = "RecordingSearchWorkflowAction"; //$NON-NLS-1$

    private HomeScreenButton button;

    public RecordingSearchHomeScreenAction() {
        super(EInitialActivity.RecordingSearch, KEY);
    }

    public synchronized Node getActionGraphic() {
        // The method is synchronized, so concurrent first calls still share one button.
        if (button == null) {
            button = new HomeScreenButton(this);
        }
        return button;
    }

    @Override
    public Node createHomeScreenGraphic() {
        return SchillerIconViewFactory.createGlyph(ESchillerIcon.RECORDING_SEARCH);
    }

    public Node createConfigMenuGraphic() {
        return SchillerIconViewFactory.createGlyph(ESchillerIcon.RECORDING_SEARCH);
    }

    @Override
    public void dispose() {
        // Clearing the reference lets a later getActionGraphic call build a new button after
        // disposal.
        if (button != null) {
            button.dispose();
            button = null;
        }
    }
}
