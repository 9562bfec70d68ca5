package ch.schiller.ui.workflow;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.Node;

// Replacement for the missing library type ch.schiller.ui.workflow.ActivityAction, written from its callers.
// An action of an activity shown in the activity and navigation bars: key, text, graphic, state and handler.
public class ActivityAction implements EventHandler<ActionEvent>
{
    private final String key;
    private final String originalDisplayName;
    private final StringProperty text = new SimpleStringProperty(this, "text");
    private final ObjectProperty<Node> graphic = new SimpleObjectProperty<>(this, "graphic");
    private final BooleanProperty disabled = new SimpleBooleanProperty(this, "disabled");
    private final BooleanProperty visible = new SimpleBooleanProperty(this, "visible", true);
    private final BooleanProperty active = new SimpleBooleanProperty(this, "active");
    private final BooleanProperty alert = new SimpleBooleanProperty(this, "alert");
    private final ObservableList<String> styleClass = FXCollections.observableArrayList();
    private EventHandler<ActionEvent> eventHandler;

    public ActivityAction(String key, String text, Node graphic)
    {
        this.key = key;
        this.originalDisplayName = text;
        this.text.set(text);
        this.graphic.set(graphic);
    }

    public String getKey()
    {
        return key;
    }

    /**
     * @return the text given at construction
     */
    public String getOriginalDisplayName()
    {
        return originalDisplayName;
    }

    public StringProperty textProperty()
    {
        return text;
    }

    /**
     * The shown name; the same property as {@link #textProperty()}.
     */
    public StringProperty displayNameProperty()
    {
        return text;
    }

    public String getText()
    {
        return text.get();
    }

    public void setText(String value)
    {
        text.set(value);
    }

    public ObjectProperty<Node> graphicProperty()
    {
        return graphic;
    }

    public Node getGraphic()
    {
        return graphic.get();
    }

    public void setGraphic(Node value)
    {
        graphic.set(value);
    }

    public BooleanProperty disabledProperty()
    {
        return disabled;
    }

    public boolean isDisabled()
    {
        return disabled.get();
    }

    public void setDisabled(boolean value)
    {
        disabled.set(value);
    }

    public BooleanProperty visibleProperty()
    {
        return visible;
    }

    public boolean isVisible()
    {
        return visible.get();
    }

    public void setVisible(boolean value)
    {
        visible.set(value);
    }

    public BooleanProperty activeProperty()
    {
        return active;
    }

    public boolean isActive()
    {
        return active.get();
    }

    public void setActive(boolean value)
    {
        active.set(value);
    }

    public BooleanProperty alertProperty()
    {
        return alert;
    }

    public ObservableList<String> getStyleClass()
    {
        return styleClass;
    }

    public void setEventHandler(EventHandler<ActionEvent> handler)
    {
        this.eventHandler = handler;
    }

    public EventHandler<ActionEvent> getEventHandler()
    {
        return eventHandler;
    }

    /**
     * Runs the handler unless the action is disabled or hidden.
     */
    @Override
    public void handle(ActionEvent event)
    {
        if (eventHandler != null && !isDisabled() && isVisible()) {
            eventHandler.handle(event);
        }
    }
}
