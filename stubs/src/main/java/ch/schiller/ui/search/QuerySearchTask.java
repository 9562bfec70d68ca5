package ch.schiller.ui.search;

import ch.schiller.persistence.spi.criteria.Query;

import java.util.ArrayList;
import java.util.Collection;

import javafx.concurrent.Task;

// Replacement for the missing library type ch.schiller.ui.search.QuerySearchTask, written from its callers.
// Runs a query in the background; subclasses fetch the data of the query from their service.
public abstract class QuerySearchTask<T, U> extends Task<SearchResult<U>>
{
    private final Query<T> query;

    protected QuerySearchTask(Query<T> query)
    {
        this.query = query;
    }

    protected abstract Collection<U> getData(Query<T> query);

    @Override
    protected SearchResult<U> call()
    {
        Collection<U> data = getData(query);
        return new SearchResult<>(data == null ? new ArrayList<>() : new ArrayList<>(data));
    }
}
