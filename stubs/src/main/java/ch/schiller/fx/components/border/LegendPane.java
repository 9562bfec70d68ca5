package ch.schiller.fx.components.border;

// Stand-in for the missing library type ch.schiller.fx.components.border.LegendPane, written from its callers.
public class LegendPane<T> {
}
