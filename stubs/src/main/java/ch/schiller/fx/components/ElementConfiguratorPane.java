package ch.schiller.fx.components;

// Stand-in for the missing library type ch.schiller.fx.components.ElementConfiguratorPane, written from its callers.
public class ElementConfiguratorPane<T> {
}
