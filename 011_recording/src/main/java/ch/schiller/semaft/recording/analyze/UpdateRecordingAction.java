/*
 * Serves as an abstract base for save actions labeled with the translated Save text and the save
 * icon. A click asks the shared RecordingUpdater to store the recording and navigates back only
 * when that call returns true. While the action is resumed, its disabled state follows the
 * updater's own disable binding.
 */
package ch.schiller.semaft.recording.analyze;

import ch.schiller.commons.I18N;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.fx.components.icon.SchillerIconViewFactory;
import ch.schiller.ui.workflow.ActivityAction;
import ch.schiller.ui.workflow.ILifecycleComponent;
import ch.schiller.ui.workflow.Navigator;

import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyCodeCombination;
import javafx.scene.input.KeyCombination;

/**
 * Action to store a recording.
 */
public abstract class UpdateRecordingAction extends ActivityAction implements ILifecycleComponent {
    /**
     * Ctrl+S key combination published for this action.
     */
    public static final KeyCombination KEY_COMBINATION = new KeyCodeCombination(KeyCode.S, KeyCombination.CONTROL_DOWN);
    public final RecordingUpdater updater;

    public UpdateRecordingAction(final String key, final Navigator navigator, final RecordingUpdater updater) {
        super(key, I18N.translate(UpdateRecordingAction.class, "UpdateRecordingAction.Save"),
                SchillerIconViewFactory.createGlyph(ESchillerIcon.SAVE));

        this.updater = updater;
        // A false result from updateRecording keeps the user on the current screen.
        setEventHandler(e -> {
            if (updater.updateRecording()) {
                navigator.navigateBack();
            }
        });

        getStyleClass().add("navigation-default-action");
    }

    /**
     * Returns a freshly translated Save text, independent of any later change to the action's
     * text.
     */
    public final String getOriginalDisplayName() {
        return I18N.translate(UpdateRecordingAction.class, "UpdateRecordingAction.Save");
    }

    public void onResume() {
        disabledProperty().bind(updater.createDisableBinding());
    }

    @Override
    public void onPause() {
        disabledProperty().unbind();
    }
}
