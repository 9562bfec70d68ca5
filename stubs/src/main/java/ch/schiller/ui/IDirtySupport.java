package ch.schiller.ui;

// Stand-in for the missing library type ch.schiller.ui.IDirtySupport, written from its callers.
public interface IDirtySupport {
}
