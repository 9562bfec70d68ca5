package ch.schiller.fx.components.wavewidget.layout;

import java.util.List;

import ch.schiller.fx.components.canvas.IDrawingLayer;
import ch.schiller.fx.components.canvas.Rect2D;

// Stand-in for the missing library type ch.schiller.fx.components.wavewidget.layout.StackedLayerLayout, written from
// its callers: the layers of a group lie on top of each other, each over the group's whole bounds.
public class StackedLayerLayout
{
    public void layout(Rect2D bounds, List<IDrawingLayer> layers)
    {
        for (IDrawingLayer layer : layers)
        {
            layer.setBounds(bounds);
        }
    }
}
