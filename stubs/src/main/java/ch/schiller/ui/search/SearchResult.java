package ch.schiller.ui.search;

import java.util.List;

// Replacement for the missing library type ch.schiller.ui.search.SearchResult, written from its callers.
// The items a search found.
public class SearchResult<T>
{
    private final List<T> data;

    public SearchResult(List<T> data)
    {
        this.data = data == null ? List.of() : data;
    }

    public List<T> getData()
    {
        return data;
    }
}
