package ch.schiller.fx.components.wavewidget.layer;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import ch.schiller.fx.components.canvas.IDrawingLayer;
import ch.schiller.fx.components.canvas.IGraphicsContext;
import ch.schiller.fx.components.canvas.ILayeredCanvas;
import ch.schiller.fx.components.canvas.Rect2D;
import ch.schiller.fx.components.wavewidget.layout.StackedLayerLayout;
import javafx.geometry.Point2D;

// Stand-in for the missing library type ch.schiller.fx.components.wavewidget.layer.Layers, written from its callers:
// helpers for layers, and the group layer that holds layers of its own.
public final class Layers
{
    private Layers()
    {
    }

    /** Turns a point in canvas pixels into a point relative to the top left corner of the layer. */
    public static Point2D toLocalCoordinateSpace(IDrawingLayer layer, Point2D point)
    {
        Rect2D b = layer.getBounds();
        return new Point2D(point.getX() - b.getMinX(), point.getY() - b.getMinY());
    }

    /** A layer made of layers, ordered by depth and placed by its layout. */
    public static class GroupLayer extends AbstractAbsoluteDrawingLayer implements ILayeredCanvas
    {
        private final List<Object[]> entries = new ArrayList<>();
        private StackedLayerLayout layout = new StackedLayerLayout();
        private long sequence;

        public void setLayout(StackedLayerLayout layout)
        {
            this.layout = layout == null ? new StackedLayerLayout() : layout;
            layoutLayers();
            repaintAll();
        }

        @Override
        public void addLayer(int z, IDrawingLayer layer)
        {
            entries.removeIf(e -> e[2] == layer);
            entries.add(new Object[] { z, sequence++, layer });
            entries.sort(Comparator.comparingInt((Object[] e) -> (Integer) e[0]).thenComparingLong(e -> (Long) e[1]));
            layer.setParent(this);
            layoutLayers();
            repaintAll();
        }

        @Override
        public void removeLayer(IDrawingLayer layer)
        {
            if (entries.removeIf(e -> e[2] == layer))
            {
                layer.setParent(null);
                repaintAll();
            }
        }

        public List<IDrawingLayer> getLayers()
        {
            List<IDrawingLayer> result = new ArrayList<>();
            for (Object[] e : entries)
            {
                result.add((IDrawingLayer) e[2]);
            }
            return result;
        }

        @Override
        @SuppressWarnings("unchecked")
        public <T> List<T> getLayers(Class<T> type, boolean recursive)
        {
            List<T> result = new ArrayList<>();
            for (IDrawingLayer layer : getLayers())
            {
                if (type.isInstance(layer))
                {
                    result.add((T) layer);
                }
                if (recursive && layer instanceof ILayeredCanvas)
                {
                    result.addAll(((ILayeredCanvas) layer).getLayers(type, true));
                }
            }
            return result;
        }

        @Override
        public void setBounds(Rect2D bounds)
        {
            super.setBounds(bounds);
            layoutLayers();
        }

        /** Places the layers in the bounds of this group. */
        protected void layoutLayers()
        {
            layout.layout(getBounds(), getLayers());
        }

        @Override
        protected void drawLayer(IGraphicsContext graphics, Rect2D drawingRect)
        {
            for (IDrawingLayer layer : getLayers())
            {
                if (layer.visibleProperty().get())
                {
                    layer.draw(graphics);
                }
            }
        }

        @Override
        public void repaint()
        {
            repaintAll();
        }
    }
}
