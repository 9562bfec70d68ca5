package ch.schiller.fx.components.configurabletable;

// Stand-in for the missing library type ch.schiller.fx.components.configurabletable.IColumnDefinition, written from its callers.
public interface IColumnDefinition {
}
