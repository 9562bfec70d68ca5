/*
 * Toolbar action that opens a new add-event dialog on each click. The text event entered in the
 * dialog goes to the consumer given at construction, but only when the dialog is confirmed with
 * OK. The dialog's event time is taken from the duration property at the moment of the click. Its
 * text choices come from the list exposed by predefinedEventTextsProperty.
 */
package ch.schiller.semaft.recording.acquire;

import ch.schiller.commons.I18N;
import ch.schiller.ecg.data.event.StringEvent;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.fx.components.icon.SchillerIconViewFactory;
import ch.schiller.fx.components.wavewidget.tool.AddEventDialog;
import ch.schiller.ui.workflow.ActivityAction;

import java.util.function.Consumer;

import javafx.beans.property.ReadOnlyIntegerProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.control.ButtonType;

/**
 * Shortcut-action that opens a dialog which allows the user to enter a textual event with a predefined
 * text selection.
 */
public final class ManualEventAction extends ActivityAction {
//////////////////////////////////////////////////////////////////////////////
//  Var
//////////////////////////////////////////////////////////////////////////////

    public static final String KEY = "ManualEventAction";

    /**
     * The same list instance is handed to every dialog, so the owner's edits take effect at the
     * next click.
     */
    private final ObservableList<String> predefinedEventTexts = FXCollections.observableArrayList();

//////////////////////////////////////////////////////////////////////////////
//  Init
//////////////////////////////////////////////////////////////////////////////

    public ManualEventAction(Consumer<StringEvent> eventConsumer, ReadOnlyIntegerProperty duration) {
        super(KEY,
                I18N.translate(ManualEventAction.class, "ManualEventAction.Text"),
                SchillerIconViewFactory.createGlyph(ESchillerIcon.EXCLAMATION_CIRCLE));

        // set up the event handler
        setEventHandler(event -> {
            AddEventDialog addEventDialog = new AddEventDialog();
            // Read when the button is clicked, so the dialog starts from the duration value
            // current at that moment.
            addEventDialog.setEventTime(duration.get());
            addEventDialog.setPredefinedEventTexts(predefinedEventTexts);

            // An empty result, or any button other than OK, discards the entered event.
            addEventDialog.showDialogAndWait().ifPresent(response -> {
                if (response == ButtonType.OK) {
                    eventConsumer.accept(addEventDialog.getEvent());
                }
            });
        });

        this.getStyleClass().add("navigation-default-action");
    }

//////////////////////////////////////////////////////////////////////////////
//  Properties
//////////////////////////////////////////////////////////////////////////////

    /**
     * A collection of predefined event texts.
     */
    public ObservableList<String> predefinedEventTextsProperty() {
        // Returns the live list itself rather than a property; callers fill it directly.
        return predefinedEventTexts;
    }
}
