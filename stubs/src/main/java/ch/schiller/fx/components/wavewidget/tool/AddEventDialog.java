package ch.schiller.fx.components.wavewidget.tool;

import java.util.Optional;

import ch.schiller.commons.I18N;
import ch.schiller.ecg.data.event.EEventType;
import ch.schiller.ecg.data.event.StringEvent;
import javafx.collections.ObservableList;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Dialog;
import javafx.scene.control.Label;
import javafx.scene.layout.VBox;

// Stand-in for the missing library type ch.schiller.fx.components.wavewidget.tool.AddEventDialog, written from its
// callers: asks for the text of a manual event at a given time (ms), offering the predefined texts.
public class AddEventDialog extends Dialog<ButtonType>
{
    private final ComboBox<String> textBox = new ComboBox<>();
    private final Label timeLabel = new Label();
    private int eventTime;

    public AddEventDialog()
    {
        setTitle(I18N.translate(AddEventDialog.class, "AddEventDialog.Title"));
        textBox.setEditable(true);
        textBox.setMaxWidth(Double.MAX_VALUE);
        getDialogPane().setContent(new VBox(8, timeLabel, textBox));
        getDialogPane().getButtonTypes().addAll(ButtonType.OK, ButtonType.CANCEL);
        setEventTime(0);
    }

    public void setEventTime(int eventTime)
    {
        this.eventTime = eventTime;
        int seconds = Math.max(0, eventTime) / 1000;
        timeLabel.setText(String.format("%d:%02d", seconds / 60, seconds % 60));
    }

    public int getEventTime()
    {
        return eventTime;
    }

    public void setPredefinedEventTexts(ObservableList<String> texts)
    {
        textBox.setItems(texts);
    }

    public Optional<ButtonType> showDialogAndWait()
    {
        // the button bar's skin, made with the dialog's style, gives the focus to the default button
        getDialogPane().applyCss();
        textBox.requestFocus();
        return showAndWait();
    }

    /** The manual event with the entered text at the event time. */
    public StringEvent getEvent()
    {
        String text = textBox.getEditor().getText();
        if (text == null || text.isEmpty())
        {
            text = textBox.getValue();
        }
        return new StringEvent(EEventType.MANUAL, eventTime, text == null ? "" : text.trim());
    }
}
