package ch.schiller.ui.search.custom;

// Stand-in for the missing library type ch.schiller.ui.search.custom.CustomSearchQueryEntry, written from its callers.
public class CustomSearchQueryEntry<T, U, V, W> {
}
