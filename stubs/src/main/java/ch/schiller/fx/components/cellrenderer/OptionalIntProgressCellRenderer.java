package ch.schiller.fx.components.cellrenderer;

// Stand-in for the missing library type ch.schiller.fx.components.cellrenderer.OptionalIntProgressCellRenderer, written from its callers.
public class OptionalIntProgressCellRenderer {
}
