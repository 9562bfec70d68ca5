package ch.schiller.ui.search;

import ch.schiller.persistence.spi.criteria.OrderBy;
import ch.schiller.ui.workflow.ILifecycleComponent;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.concurrent.Task;
import javafx.scene.Node;
import javafx.scene.control.Label;

// Replacement for the missing library type ch.schiller.ui.search.AbstractQueryEntry, written from its callers.
// One search of a QueryWidget: its input widget and the task that runs it.
public abstract class AbstractQueryEntry<R> implements QueryEntry, ILifecycleComponent
{
    private final QueryEntry queryEntry;
    private final String id;
    private final String name;
    private final String description;
    private final BooleanProperty disabled = new SimpleBooleanProperty(this, "disabled");
    private final ObjectProperty<OrderBy> orderBy = new SimpleObjectProperty<>(this, "orderBy");

    protected AbstractQueryEntry(QueryEntry queryEntry, String description)
    {
        this(queryEntry, queryEntry.getKey(), queryEntry.toString(), description);
    }

    protected AbstractQueryEntry(QueryEntry queryEntry, String id, String name, String description)
    {
        this.queryEntry = queryEntry;
        this.id = id;
        this.name = name;
        this.description = description;
    }

    /**
     * An entry that is its own kind of search, keyed by its id. The flag tells a saved custom search; only
     * CustomSearchQueryEntry keeps it, the entries built on this constructor are built-in (false).
     */
    protected AbstractQueryEntry(String id, String name, String description, boolean custom)
    {
        this(() -> id, id, name, description);
    }

    public abstract Node getWidget();

    public abstract Task<SearchResult<R>> createSearchTask();

    /**
     * Clears the input of this search.
     */
    public void reset()
    {
    }

    @Override
    public String getKey()
    {
        return queryEntry.getKey();
    }

    public QueryEntry getQueryEntry()
    {
        return queryEntry;
    }

    public String getId()
    {
        return id;
    }

    public String getName()
    {
        return name;
    }

    public String getDescription()
    {
        return description;
    }

    public BooleanProperty disabledProperty()
    {
        return disabled;
    }

    public ObjectProperty<OrderBy> orderByProperty()
    {
        return orderBy;
    }

    /**
     * @return the title line of the search input
     */
    protected Node createHeader()
    {
        Label header = new Label(description);
        header.getStyleClass().add("query-entry-header");
        header.setWrapText(true);
        return header;
    }

    @Override
    public String toString()
    {
        return name;
    }
}
