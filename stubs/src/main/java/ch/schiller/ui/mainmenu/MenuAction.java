package ch.schiller.ui.mainmenu;

import java.util.function.Consumer;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.event.ActionEvent;
import javafx.scene.Node;

// Replacement for the missing library type ch.schiller.ui.mainmenu.MenuAction, written from its callers.
// An entry of the main menu: key, text, graphic, state and what it does.
public class MenuAction
{
    private final String key;
    private final StringProperty text = new SimpleStringProperty(this, "text");
    private final ObjectProperty<Node> graphic = new SimpleObjectProperty<>(this, "graphic");
    private final BooleanProperty disabled = new SimpleBooleanProperty(this, "disabled");
    private final BooleanProperty visible = new SimpleBooleanProperty(this, "visible", true);
    private Consumer<ActionEvent> eventHandler;

    public MenuAction(String key, String text)
    {
        this.key = key;
        this.text.set(text);
    }

    public String getKey()
    {
        return key;
    }

    public StringProperty textProperty()
    {
        return text;
    }

    public ObjectProperty<Node> graphicProperty()
    {
        return graphic;
    }

    public void setGraphic(Node node)
    {
        graphic.set(node);
    }

    public BooleanProperty disabledProperty()
    {
        return disabled;
    }

    public BooleanProperty visibleProperty()
    {
        return visible;
    }

    public void setEventHandler(Consumer<ActionEvent> handler)
    {
        this.eventHandler = handler;
    }

    /**
     * Runs the entry's handler unless it is disabled or hidden.
     */
    public void handle(ActionEvent event)
    {
        if (eventHandler != null && !disabled.get() && visible.get()) {
            eventHandler.accept(event);
        }
    }
}
