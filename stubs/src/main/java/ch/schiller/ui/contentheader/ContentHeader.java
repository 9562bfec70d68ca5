package ch.schiller.ui.contentheader;

// Stand-in for the missing library type ch.schiller.ui.contentheader.ContentHeader, written from its callers.
public class ContentHeader {
}
