package ch.schiller.ui;

// Stand-in for the missing library type ch.schiller.ui.ContentPane, written from its callers.
public class ContentPane {
}
