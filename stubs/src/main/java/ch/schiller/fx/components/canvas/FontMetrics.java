package ch.schiller.fx.components.canvas;

// Stand-in for the missing library type ch.schiller.fx.components.canvas.FontMetrics, written from its callers.
public class FontMetrics {
}
