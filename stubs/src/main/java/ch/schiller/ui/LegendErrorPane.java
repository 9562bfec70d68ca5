package ch.schiller.ui;

// Stand-in for the missing library type ch.schiller.ui.LegendErrorPane, written from its callers.
public class LegendErrorPane<T> {
}
