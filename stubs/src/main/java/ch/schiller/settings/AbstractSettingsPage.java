package ch.schiller.settings;

import ch.schiller.ui.workflow.lifecyclehelper.LifecycleComponentHelper;

import java.util.Collection;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ObservableValue;
import javafx.scene.Node;

// Replacement for the missing library type ch.schiller.settings.AbstractSettingsPage, written from its callers: a
// settings page with a title and an optional graphic, whose content is created once, on first display.
public abstract class AbstractSettingsPage implements ISettingsPage
{
    private final String title;
    private final Node graphic;
    private final BooleanProperty locked = new SimpleBooleanProperty(this, "locked");
    private final LifecycleComponentHelper helper = new LifecycleComponentHelper();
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

    /** Binds the target to the source while the page is displayed. */
    protected <T> void bindWhenDisplayed(final Property<T> target, final ObservableValue<? extends T> source)
    {
        helper.bindOnResume(target, source);
    }

    @Override
    public void onDisplay()
    {
        helper.notifyResume();
    }

    @Override
    public void onHide()
    {
        helper.notifyPause();
    }

    @Override
    public String toString()
    {
        return title;
    }
}
