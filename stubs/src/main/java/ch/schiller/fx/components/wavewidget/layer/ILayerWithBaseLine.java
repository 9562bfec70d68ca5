package ch.schiller.fx.components.wavewidget.layer;

import ch.schiller.fx.components.canvas.IDrawingLayer;
import ch.schiller.fx.components.canvas.Rect2D;

// Stand-in for the missing library type ch.schiller.fx.components.wavewidget.layer.ILayerWithBaseLine, written from
// its callers: a layer whose zero line (baseline, in pixels from the top of its bounds) is set by the layout.
public interface ILayerWithBaseLine extends IDrawingLayer
{
    void setBounds(Rect2D bounds, int baseline);
}
