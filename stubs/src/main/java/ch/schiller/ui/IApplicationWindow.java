package ch.schiller.ui;

// Stand-in for the missing library type ch.schiller.ui.IApplicationWindow, written from its callers.
public interface IApplicationWindow {
}
