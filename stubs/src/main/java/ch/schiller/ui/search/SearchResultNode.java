package ch.schiller.ui.search;

// Stand-in for the missing library type ch.schiller.ui.search.SearchResultNode, written from its callers.
public class SearchResultNode {
}
