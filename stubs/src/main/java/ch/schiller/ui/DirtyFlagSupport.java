package ch.schiller.ui;

// Stand-in for the missing library type ch.schiller.ui.DirtyFlagSupport, written from its callers.
public class DirtyFlagSupport {
}
