package ch.schiller.ui.search;

// Stand-in for the missing library type ch.schiller.ui.search.SearchResult, written from its callers.
public class SearchResult<T> {
}
