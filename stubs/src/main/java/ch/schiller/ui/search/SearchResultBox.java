package ch.schiller.ui.search;

// Stand-in for the missing library type ch.schiller.ui.search.SearchResultBox, written from its callers.
public class SearchResultBox {
}
