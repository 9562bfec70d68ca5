package ch.schiller.ui.search;

// Stand-in for the missing library type ch.schiller.ui.search.QueryEntry, written from its callers.
public interface QueryEntry {
}
