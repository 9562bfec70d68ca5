package ch.schiller.fx.components.canvas;

// Stand-in for the missing library type ch.schiller.fx.components.canvas.IDrawingLayer, written from its callers.
public interface IDrawingLayer {
}
