package ch.schiller.fx.components.canvas;

// Stand-in for the missing library type ch.schiller.fx.components.canvas.Rect2D, written from its callers.
public class Rect2D {
}
