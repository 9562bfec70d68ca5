package ch.schiller.ui.search;

// Stand-in for the missing library type ch.schiller.ui.search.QuerySearchTask, written from its callers.
public class QuerySearchTask<T, U> {
}
