package ch.schiller.fx.components.configurableaction;

// Stand-in for the missing library type ch.schiller.fx.components.configurableaction.ComponentContainer, written from its callers.
public class ComponentContainer {
}
