package ch.schiller.fx.components.canvas;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javafx.geometry.VPos;
import javafx.scene.canvas.Canvas;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.layout.Region;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;

// Stand-in for the missing library type ch.schiller.fx.components.canvas.FXLayeredCanvas, written from its callers:
// a region holding one plain JavaFX Canvas on which the layers are painted in depth order.
public class FXLayeredCanvas extends Region implements ILayeredCanvas
{
    private final Canvas canvas = new Canvas();
    private final List<Entry> entries = new ArrayList<>();
    private final int dpiX;
    private final int dpiY;
    private long sequence;
    private boolean painting;
    private boolean dirty;

    public FXLayeredCanvas(int dpiX, int dpiY)
    {
        this.dpiX = dpiX;
        this.dpiY = dpiY;
        getChildren().add(canvas);
        setMinSize(0, 0);
        setPrefSize(400, 300);
    }

    public FXLayeredCanvas()
    {
        this(CanvasUtils.getDpiX(), CanvasUtils.getDpiY());
    }

    @Override
    public int getDpiX()
    {
        return dpiX;
    }

    @Override
    public int getDpiY()
    {
        return dpiY;
    }

    public Canvas getCanvas()
    {
        return canvas;
    }

    @Override
    public void addLayer(int z, IDrawingLayer layer)
    {
        removeLayer(layer);
        entries.add(new Entry(z, sequence++, layer));
        entries.sort(Comparator.comparingInt((Entry e) -> e.z).thenComparingLong(e -> e.order));
        layer.setParent(this);
        layer.setBounds(new Rect2D(0, 0, canvas.getWidth(), canvas.getHeight()));
        repaint();
    }

    @Override
    public void removeLayer(IDrawingLayer layer)
    {
        if (entries.removeIf(e -> e.layer == layer))
        {
            layer.setParent(null);
            repaint();
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> List<T> getLayers(Class<T> type, boolean recursive)
    {
        List<T> result = new ArrayList<>();
        for (Entry e : new ArrayList<>(entries))
        {
            if (type.isInstance(e.layer))
            {
                result.add((T) e.layer);
            }
            if (recursive && e.layer instanceof ILayeredCanvas)
            {
                result.addAll(((ILayeredCanvas) e.layer).getLayers(type, true));
            }
        }
        return result;
    }

    @Override
    protected void layoutChildren()
    {
        double w = Math.max(0, getWidth() - snappedLeftInset() - snappedRightInset());
        double h = Math.max(0, getHeight() - snappedTopInset() - snappedBottomInset());
        canvas.relocate(snappedLeftInset(), snappedTopInset());
        if (w != canvas.getWidth() || h != canvas.getHeight())
        {
            canvas.setWidth(w);
            canvas.setHeight(h);
            Rect2D bounds = new Rect2D(0, 0, w, h);
            for (Entry e : new ArrayList<>(entries))
            {
                e.layer.setBounds(bounds);
            }
            repaint();
        }
    }

    @Override
    public void repaint()
    {
        if (painting)
        {
            // a layer changed while it was painted: paint once more afterwards
            dirty = true;
            return;
        }
        painting = true;
        try
        {
            int passes = 0;
            do
            {
                dirty = false;
                paint();
            }
            while (dirty && ++passes < 3);
        }
        finally
        {
            painting = false;
        }
    }

    private void paint()
    {
        GraphicsContext gc = canvas.getGraphicsContext2D();
        gc.clearRect(0, 0, canvas.getWidth(), canvas.getHeight());
        FXGraphics graphics = new FXGraphics(gc);
        for (Entry e : new ArrayList<>(entries))
        {
            if (e.layer.visibleProperty().get())
            {
                gc.save();
                e.layer.draw(graphics);
                gc.restore();
            }
        }
    }

    private static final class Entry
    {
        final int z;
        final long order;
        final IDrawingLayer layer;

        Entry(int z, long order, IDrawingLayer layer)
        {
            this.z = z;
            this.order = order;
            this.layer = layer;
        }
    }

    /** The {@link IGraphicsContext} on a JavaFX GraphicsContext. */
    public static final class FXGraphics implements IGraphicsContext
    {
        private final GraphicsContext gc;

        public FXGraphics(GraphicsContext gc)
        {
            this.gc = gc;
            gc.setTextBaseline(VPos.BASELINE);
        }

        @Override
        public void setColor(Color color)
        {
            gc.setFill(color);
            gc.setStroke(color);
        }

        @Override
        public void setLineWidth(double width)
        {
            gc.setLineWidth(width);
        }

        @Override
        public void setFont(Font font)
        {
            gc.setFont(font);
        }

        @Override
        public void fillRect(int x, int y, int width, int height)
        {
            gc.fillRect(x, y, width, height);
        }

        @Override
        public void fillRect(double x, double y, double width, double height)
        {
            gc.fillRect(x, y, width, height);
        }

        @Override
        public void drawLine(double x1, double y1, double x2, double y2)
        {
            gc.strokeLine(x1, y1, x2, y2);
        }

        @Override
        public void drawPolyline(double[] xs, double[] ys, int count)
        {
            gc.strokePolyline(xs, ys, count);
        }

        @Override
        public void drawText(String text, double x, double y)
        {
            gc.fillText(text, x, y);
        }

        @Override
        public void clip(Rect2D rect)
        {
            gc.save();
            gc.beginPath();
            gc.rect(rect.getMinX(), rect.getMinY(), rect.getWidth(), rect.getHeight());
            gc.closePath();
            gc.clip();
        }

        @Override
        public void restore()
        {
            gc.restore();
        }
    }
}
