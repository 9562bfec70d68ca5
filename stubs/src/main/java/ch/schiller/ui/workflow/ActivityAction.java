package ch.schiller.ui.workflow;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.StringProperty;
import javafx.event.ActionEvent;
import javafx.scene.Node;

import java.util.function.Consumer;

import org.controlsfx.control.action.Action;

// Replacement for the missing library type ch.schiller.ui.workflow.ActivityAction, written from its callers.
// An action of an activity shown in the activity and navigation bars: key, text, graphic, state and handler.
public class ActivityAction extends Action
{
    private final String key;
    private final String originalDisplayName;
    private final BooleanProperty visible = new SimpleBooleanProperty(this, "visible", true);
    private final BooleanProperty active = new SimpleBooleanProperty(this, "active");
    private final BooleanProperty alert = new SimpleBooleanProperty(this, "alert");
    private Consumer<ActionEvent> eventHandler;

    public ActivityAction(String key, String text, Node graphic)
    {
        super(text);
        this.key = key;
        this.originalDisplayName = text;
        setGraphic(graphic);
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

    /**
     * The shown name; the same property as {@link #textProperty()}.
     */
    public StringProperty displayNameProperty()
    {
        return textProperty();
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

    /**
     * Sets what the action does; {@link #handle(ActionEvent)} runs it unless the action is disabled or hidden.
     */
    @Override
    public void setEventHandler(Consumer<ActionEvent> handler)
    {
        this.eventHandler = handler;
        super.setEventHandler(handler == null ? null : event -> {
            if (isVisible()) {
                handler.accept(event);
            }
        });
    }

    @Override
    public Consumer<ActionEvent> getEventHandler()
    {
        return eventHandler;
    }
}
