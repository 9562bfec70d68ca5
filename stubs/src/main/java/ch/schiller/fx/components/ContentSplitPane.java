package ch.schiller.fx.components;

// Stand-in for the missing library type ch.schiller.fx.components.ContentSplitPane, written from its callers.
public class ContentSplitPane {
}
