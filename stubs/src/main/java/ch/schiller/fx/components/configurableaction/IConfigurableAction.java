package ch.schiller.fx.components.configurableaction;

// Stand-in for the missing library type ch.schiller.fx.components.configurableaction.IConfigurableAction, written from its callers.
public interface IConfigurableAction {
}
