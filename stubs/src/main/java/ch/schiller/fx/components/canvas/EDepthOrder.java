package ch.schiller.fx.components.canvas;

// Stand-in for the missing library type ch.schiller.fx.components.canvas.EDepthOrder, written from its callers.
public enum EDepthOrder {
}
