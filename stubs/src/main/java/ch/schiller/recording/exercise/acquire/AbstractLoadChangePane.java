package ch.schiller.recording.exercise.acquire;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;

// Replacement for the missing library type ch.schiller.recording.exercise.acquire.AbstractLoadChangePane, written from its
// callers: shown over the online ECG when the ergometer is not driven by the program: it names the load the protocol
// asks for, to set on the device by hand, and lets the load recorded be corrected.
public abstract class AbstractLoadChangePane extends StackPane
{
    private final ObjectProperty<Color> backgroundColor = new SimpleObjectProperty<>(Color.WHITE);
    private final VBox content = new VBox(6);

    protected AbstractLoadChangePane()
    {
        getStyleClass().add("load-change-pane");
        setPickOnBounds(false);
        setMaxSize(USE_PREF_SIZE, USE_PREF_SIZE);
        StackPane.setAlignment(this, Pos.TOP_RIGHT);
        content.setAlignment(Pos.CENTER);
        backgroundColor.addListener((obs, oldValue, newValue) ->
            content.setBackground(newValue == null ? null : new Background(new BackgroundFill(newValue.deriveColor(0, 1, 0.95, 0.9), null, null))));
        getChildren().add(content);
    }

    public ObjectProperty<Color> backgroundColorProperty()
    {
        return backgroundColor;
    }

    /** Releases the bindings to the model. */
    public abstract void dispose();

    /** Adds a value line with buttons to lower and raise it. */
    protected Label addControl(String id, Runnable decrease, Runnable increase)
    {
        final Label value = new Label();
        value.setId(id);
        value.getStyleClass().add("load-change-value");
        final Button minus = new Button("-");
        minus.setOnAction(event -> decrease.run());
        final Button plus = new Button("+");
        plus.setOnAction(event -> increase.run());
        final HBox line = new HBox(6, minus, value, plus);
        line.setAlignment(Pos.CENTER);
        content.getChildren().add(line);
        return value;
    }
}
