package ch.schiller.fx.components.canvas;

import java.util.List;

// Stand-in for the missing library type ch.schiller.fx.components.canvas.ILayeredCanvas, written from its callers:
// a stack of drawing layers ordered by depth (z), painted from low to high z.
public interface ILayeredCanvas
{
    void addLayer(int z, IDrawingLayer layer);

    void removeLayer(IDrawingLayer layer);

    /** Layers of the given type; with recursive, also those inside nested layered canvases. */
    <T> List<T> getLayers(Class<T> type, boolean recursive);

    /** Asks for the whole canvas to be painted again. */
    void repaint();

    int getDpiX();

    int getDpiY();
}
