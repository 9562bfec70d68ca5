package ch.schiller.ui;

// Stand-in for the missing library type ch.schiller.ui.UIUtils, written from its callers.
public class UIUtils {
}
