package ch.schiller.ui.search;

// Replacement for the missing library type ch.schiller.ui.search.QueryEntry, written from its callers.
// Names one kind of search by its key.
public interface QueryEntry
{
    String getKey();
}
