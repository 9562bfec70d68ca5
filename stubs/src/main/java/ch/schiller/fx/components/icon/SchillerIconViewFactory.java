package ch.schiller.fx.components.icon;

// Stand-in for the missing library type ch.schiller.fx.components.icon.SchillerIconViewFactory, written from its callers.
public class SchillerIconViewFactory {
}
