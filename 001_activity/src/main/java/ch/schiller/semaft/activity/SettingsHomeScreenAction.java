/*
 * Adds a home screen entry that opens the Settings activity. It shows a gear glyph both on the
 * home screen and in the config menu.
 */
package ch.schiller.semaft.activity;

import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.fx.components.icon.SchillerIconViewFactory;
import ch.schiller.semaft.activity.homescreen.AbstractWorkflowAction;
import ch.schiller.semaft.activity.homescreen.HomeScreenButton;
import ch.schiller.semaft.activity.homescreen.IHomeScreenAction;
import ch.schiller.semaft.settings.general.EInitialActivity;

import javafx.scene.Node;

public class SettingsHomeScreenAction extends AbstractWorkflowAction implements IHomeScreenAction {

    public static final String KEY = "SettingsWorkflowAction";
    private HomeScreenButton button;

    public SettingsHomeScreenAction() {
        super(EInitialActivity.Settings, KEY);
    }

    /**
     * Synchronized lazy creation returns one shared button. After dispose clears it, the next call
     * creates a new button.
     */
    public synchronized Node getActionGraphic() {
        if (button == null) {
            button = new HomeScreenButton(this);
        }
        return button;
    }

    @Override
    public Node createHomeScreenGraphic() {
        return SchillerIconViewFactory.createGlyph(ESchillerIcon.GEAR);
    }

    public Node createConfigMenuGraphic() {
        return SchillerIconViewFactory.createGlyph(ESchillerIcon.GEAR);
    }

    @Override
    public void dispose() {
        // The null check and reset mean a second dispose call does nothing, and a later
        // getActionGraphic builds a fresh button.
        if (button != null) {
            button.dispose();
            button = null;
        }
    }

}
