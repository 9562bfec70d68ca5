package ch.schiller.ui.search;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.Node;

// Replacement for the missing library type ch.schiller.ui.search.CustomAction, written from its callers.
// An extra button of a query entry (save, elevate ...): graphic, text, id and its handler.
public abstract class CustomAction implements EventHandler<ActionEvent>
{
    private final Node graphic;
    private final String text;
    private final String id;
    private final BooleanProperty disabled = new SimpleBooleanProperty(this, "disabled");

    protected CustomAction(Node graphic, String text, String id)
    {
        this.graphic = graphic;
        this.text = text;
        this.id = id;
    }

    public Node getGraphic()
    {
        return graphic;
    }

    public String getText()
    {
        return text;
    }

    public String getId()
    {
        return id;
    }

    public BooleanProperty disabledProperty()
    {
        return disabled;
    }
}
