/*
 * Drives the manual-event action's dialog on the FX thread and checks what it produces. The text
 * picked in the combo box becomes a StringEvent, which is passed to the consumer given at
 * construction. The event is stamped with the current value of the time property. The dialog's
 * answer is registered with onNextDialog before handle is called, since the dialog is opened
 * inside handle.
 */
package ch.schiller.semaft.recording.acquire;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import ch.schiller.ecg.data.event.StringEvent;
import ch.schiller.semaft.recording.RecordingTestEnv;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.property.SimpleIntegerProperty;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;

import org.junit.jupiter.api.Test;

/** A manual event during the acquisition: a predefined text at the current recording time. */
class ManualEventActionTest {

    @Test
    void chosenTextBecomesAManualEventAtTheCurrentTime() throws Exception {
        RecordingTestEnv.start();
        List<StringEvent> events = new ArrayList<>();
        // The integer property stands for the current recording time; its value 65000 is what the
        // event's timestamp must equal.
        ManualEventAction action = new ManualEventAction(events::add, new SimpleIntegerProperty(65000));
        action.predefinedEventTextsProperty().setAll("Chest pain", "Dizziness");

        RecordingTestEnv.onFx(() -> {
            // Index 1 selects the second predefined text, Dizziness, and OK confirms it.
            RecordingTestEnv.onNextDialog(pane -> {
                ((ComboBox<?>) pane.lookup(".combo-box")).getSelectionModel().select(1);
                ((Button) pane.lookupButton(ButtonType.OK)).fire();
            });
            action.handle(null);
            return null;
        });

        assertEquals(1, events.size());
        assertEquals("Dizziness", events.get(0).getText());
        assertEquals(65000, events.get(0).getTimestamp());
    }

    @Test
    void dialogOpensWithTheCursorInTheTextBox() throws Exception {
        RecordingTestEnv.start();
        List<Object> focused = new ArrayList<>();
        ManualEventAction action = new ManualEventAction(e -> { }, new SimpleIntegerProperty(0));

        RecordingTestEnv.onFx(() -> {
            RecordingTestEnv.onNextDialog(pane -> {
                // Both nodes are captured while the dialog is showing; the assertion needs the
                // combo box itself to be the scene's focus owner, and Cancel then closes the
                // dialog.
                focused.add(pane.getScene().getFocusOwner());
                focused.add(pane.lookup(".combo-box"));
                ((Button) pane.lookupButton(ButtonType.CANCEL)).fire();
            });
            action.handle(null);
            return null;
        });

        assertSame(focused.get(1), focused.get(0));
    }
}
