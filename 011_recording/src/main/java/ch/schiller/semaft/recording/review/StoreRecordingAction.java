/*
 * Saves the current recording through the injected saver, then sends the user back to the state
 * machine's initial activity; it also offers a Ctrl+S combination and a translated save label.
 * Clicking the action runs this sequence through the handler set in the constructor, and saving
 * always comes first.
 */
package ch.schiller.semaft.recording.review;

import ch.schiller.commons.I18N;
import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.fx.components.icon.SchillerIconViewFactory;
import ch.schiller.semaft.recording.acquire.RecordingSaver;
import ch.schiller.ui.workflow.ActivityAction;
import ch.schiller.ui.workflow.ActivityType;
import ch.schiller.ui.workflow.Navigator;
import ch.schiller.ui.workflow.statemachine.StateMachine;

import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyCodeCombination;
import javafx.scene.input.KeyCombination;

public final class StoreRecordingAction extends ActivityAction {

    public static final String KEY = "StoreRecordingAction";

    /**
     * Ctrl+S, exposed as a constant; the constructor does not bind it.
     */
    public static final KeyCombination KEY_COMBINATION = new KeyCodeCombination(KeyCode.S, KeyCombination.CONTROL_DOWN);

    private final Navigator navigator;

    private final RecordingSaver<?> saver;

    public StoreRecordingAction(final Navigator navigator, final RecordingSaver<?> saver) {
        super(KEY, I18N.translate(StoreRecordingAction.class, KEY + ".Text"), SchillerIconViewFactory.createGlyph(ESchillerIcon.SAVE));
        this.navigator = navigator;
        this.saver = saver;
        // Every activation of the action runs storeRecording.
        setEventHandler(e -> storeRecording());
        this.getStyleClass().add("navigation-default-action");
    }

    private void storeRecording() {
        saver.save();
        // The state machine is fetched from the service lookup on each save.
        final ActivityType initialActivity = ServiceLookup.lookup(StateMachine.class).initialActivityTypeProperty().get();
        // A missing initial activity throws, but only after the recording has already been saved.
        if (initialActivity == null) {
            throw new IllegalStateException("No initial activity present");
        }
        navigator.navigateToActivity(initialActivity);
    }

    @Override
    public String getOriginalDisplayName() {
        // Uses the same translation key as the label given to the superclass constructor.
        return I18N.translate(StoreRecordingAction.class, KEY + ".Text");
    }
}
