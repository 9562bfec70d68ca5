package ch.schiller.ui;

// Stand-in for the missing library type ch.schiller.ui.Dialogs, written from its callers.
public class Dialogs {
}
