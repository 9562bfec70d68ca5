package ch.schiller.ui.search.custom;

// Stand-in for the missing library type ch.schiller.ui.search.custom.CustomSearchService, written from its callers.
public class CustomSearchService {
}
