package ch.schiller.ui.search.custom;

// Stand-in for the missing library type ch.schiller.ui.search.custom.ECustomSearchType, written from its callers.
public enum ECustomSearchType {
}
