package ch.schiller.fx.components.canvas;

// Stand-in for the missing library type ch.schiller.fx.components.canvas.ILayeredCanvas, written from its callers.
public interface ILayeredCanvas {
}
