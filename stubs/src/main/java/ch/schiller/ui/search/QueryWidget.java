package ch.schiller.ui.search;

// Stand-in for the missing library type ch.schiller.ui.search.QueryWidget, written from its callers.
public class QueryWidget<T> {
}
