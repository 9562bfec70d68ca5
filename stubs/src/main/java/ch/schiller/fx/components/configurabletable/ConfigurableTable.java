package ch.schiller.fx.components.configurabletable;

// Stand-in for the missing library type ch.schiller.fx.components.configurabletable.ConfigurableTable, written from its callers.
public class ConfigurableTable<T, U> {
}
