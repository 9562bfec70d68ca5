package ch.schiller.fx.components.configurabletable;

// Stand-in for the missing library type ch.schiller.fx.components.configurabletable.TableConfig, written from its callers.
public class TableConfig {
}
