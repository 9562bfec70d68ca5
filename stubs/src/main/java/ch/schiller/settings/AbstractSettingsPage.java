package ch.schiller.settings;

import java.util.Collection;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.scene.Node;

// Replacement for the missing library type ch.schiller.settings.AbstractSettingsPage, written from its callers: a
// settings page with a title and an optional graphic, whose content is created once, on first display.
public abstract class AbstractSettingsPage implements ISettingsPage
{
    private final String title;
    private final Node graphic;
    private final BooleanProperty locked = new SimpleBooleanProperty(this, "locked");
    private Node pageNode;

    protected AbstractSettingsPage(final String title, final Node graphic)
    {
        this.title = title;
        this.graphic = graphic;
    }

    @Override
    public String getTitle()
    {
        return title;
    }

    public Node getGraphic()
    {
        return graphic;
    }

    @Override
    public abstract Collection<String> getSearchKeys();

    protected abstract Node createSettingsPageNode();

    @Override
    public final Node getSettingsPageNode()
    {
        if (pageNode == null)
        {
            pageNode = createSettingsPageNode();
        }
        return pageNode;
    }

    @Override
    public BooleanProperty lockedProperty()
    {
        return locked;
    }

    @Override
    public void onDisplay()
    {
    }

    @Override
    public void onHide()
    {
    }

    @Override
    public String toString()
    {
        return title;
    }
}
