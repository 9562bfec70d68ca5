package ch.schiller.ui.search.custom;

// Stand-in for the missing library type ch.schiller.ui.search.custom.CustomSearchList, written from its callers.
public class CustomSearchList {
}
