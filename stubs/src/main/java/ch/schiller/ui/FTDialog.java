package ch.schiller.ui;

// Stand-in for the missing library type ch.schiller.ui.FTDialog, written from its callers.
public class FTDialog {
}
