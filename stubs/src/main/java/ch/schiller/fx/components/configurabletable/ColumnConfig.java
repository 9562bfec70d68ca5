package ch.schiller.fx.components.configurabletable;

// Stand-in for the missing library type ch.schiller.fx.components.configurabletable.ColumnConfig, written from its callers.
public class ColumnConfig {
}
