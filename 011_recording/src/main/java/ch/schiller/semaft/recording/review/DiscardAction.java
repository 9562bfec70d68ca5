/*
 * Navigation action with a left arrow that asks the user to confirm before throwing away edits.
 * Only a YES answer makes it call the subclass's discardChanges and then navigate back.
 */
package ch.schiller.semaft.recording.review;

import ch.schiller.commons.I18N;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.fx.components.icon.SchillerIconViewFactory;
import ch.schiller.ui.Dialogs;
import ch.schiller.ui.workflow.ActivityAction;
import ch.schiller.ui.workflow.Navigator;

import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;

public abstract class DiscardAction extends ActivityAction {

    public static final String KEY = "DiscardAction";

    public DiscardAction(Navigator navigator) {
        super(KEY,
                I18N.translate(DiscardAction.class, KEY + ".Text"),
                SchillerIconViewFactory.createGlyph(ESchillerIcon.ARROW_LEFT));
        this.setEventHandler(e -> discard(navigator));
        getStyleClass().add("navigation-action");
    }

    private void discard(Navigator navigator) {

        // Closing the dialog without choosing a button gives an empty Optional, which counts as
        // NO.
        ButtonType response = Dialogs.showConfirmation(I18N.translate(DiscardAction.class, "DiscardAction.Dialog.Title"),
                I18N.translate(DiscardAction.class, "DiscardAction.Dialog.Text"),
                "DiscardRecordingDialog")
                .orElse(ButtonType.NO);

        // Changes are discarded before leaving, so the previous view never sees the edited model.
        if (response.getButtonData() == ButtonBar.ButtonData.YES) {
            // discard model changes
            discardChanges();

            navigator.navigateBack();
        }
    }

    /**
     * Subclasses reset their model here; it runs only after the user has confirmed.
     */
    protected abstract void discardChanges();

}
