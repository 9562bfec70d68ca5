/*
 * Home-screen action that starts the patient search activity. It creates one HomeScreenButton on
 * first request, returns that same button afterwards and disposes of it in dispose.
 */
package ch.schiller.semaft.activity.patient;

import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.fx.components.icon.SchillerIconViewFactory;
import ch.schiller.semaft.activity.homescreen.AbstractWorkflowAction;
import ch.schiller.semaft.activity.homescreen.HomeScreenButton;
import ch.schiller.semaft.activity.homescreen.IHomeScreenAction;
import ch.schiller.semaft.settings.general.EInitialActivity;

import javafx.scene.Node;

public class PatientSearchHomeScreenAction extends AbstractWorkflowAction implements IHomeScreenAction {
    public static final String KEY = "PatientSearchWorkflowAction";
    private HomeScreenButton button;


    public PatientSearchHomeScreenAction() {
        super(EInitialActivity.PatientSearch, KEY);
    }

    /**
     * Synchronized, so callers arriving at the same time share one button. A new button is created
     * only on the first call or after dispose.
     */
    public synchronized Node getActionGraphic() {
        if (button == null) {
            this.button = new HomeScreenButton(this);
        }
        return this.button;
    }

    @Override
    public Node createHomeScreenGraphic() {
        return SchillerIconViewFactory.createGlyph(ESchillerIcon.PATIENT_SEARCH);
    }

    public Node createConfigMenuGraphic() {
        return SchillerIconViewFactory.createGlyph(ESchillerIcon.PATIENT_SEARCH);
    }

    @Override
    public void dispose() {
        if (button != null) {
            button.dispose();
            // Clearing the field lets getActionGraphic create a fresh button if it is called
            // again.
            button = null;
        }
    }
}
