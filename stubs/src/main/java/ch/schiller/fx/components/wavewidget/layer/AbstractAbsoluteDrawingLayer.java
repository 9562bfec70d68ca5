package ch.schiller.fx.components.wavewidget.layer;

import ch.schiller.fx.components.canvas.CanvasUtils;
import ch.schiller.fx.components.canvas.IDrawingLayer;
import ch.schiller.fx.components.canvas.IGraphicsContext;
import ch.schiller.fx.components.canvas.ILayeredCanvas;
import ch.schiller.fx.components.canvas.Rect2D;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleDoubleProperty;

// Stand-in for the missing library type ch.schiller.fx.components.wavewidget.layer.AbstractAbsoluteDrawingLayer,
// written from its callers: a layer drawn in canvas pixels inside its bounds, with the paper speed (mm/s) that turns
// time into pixels.
public abstract class AbstractAbsoluteDrawingLayer implements IDrawingLayer
{
    private final BooleanProperty visible = new SimpleBooleanProperty(true);
    private final DoubleProperty mmPerSecond = new SimpleDoubleProperty(25);
    private Rect2D bounds = Rect2D.EMPTY;
    private ILayeredCanvas parent;

    protected AbstractAbsoluteDrawingLayer()
    {
        visible.addListener((o, a, b) -> repaintAll());
        mmPerSecond.addListener((o, a, b) -> repaintAll());
    }

    @Override
    public BooleanProperty visibleProperty()
    {
        return visible;
    }

    public boolean isVisible()
    {
        return visible.get();
    }

    public void setVisible(boolean value)
    {
        visible.set(value);
    }

    public DoubleProperty mmPerSecondProperty()
    {
        return mmPerSecond;
    }

    public double getMmPerSecond()
    {
        return mmPerSecond.get();
    }

    public void setMmPerSecond(double value)
    {
        mmPerSecond.set(value);
    }

    @Override
    public void setBounds(Rect2D bounds)
    {
        this.bounds = bounds == null ? Rect2D.EMPTY : bounds;
    }

    @Override
    public Rect2D getBounds()
    {
        return bounds;
    }

    @Override
    public ILayeredCanvas getParent()
    {
        return parent;
    }

    @Override
    public void setParent(ILayeredCanvas parent)
    {
        this.parent = parent;
    }

    @Override
    public void draw(IGraphicsContext graphics)
    {
        if (visible.get())
        {
            drawLayer(graphics, bounds);
        }
    }

    protected abstract void drawLayer(IGraphicsContext graphics, Rect2D drawingRect);

    /** Paints the whole canvas this layer lies on again. */
    public void repaintAll()
    {
        if (parent != null)
        {
            parent.repaint();
        }
    }

    public int getDpiX()
    {
        return parent != null ? parent.getDpiX() : CanvasUtils.getDpiX();
    }

    public int getDpiY()
    {
        return parent != null ? parent.getDpiY() : CanvasUtils.getDpiY();
    }

    public double mmToPixelX(double mm)
    {
        return CanvasUtils.millimeterInPixel(mm, getDpiX());
    }

    public double mmToPixelY(double mm)
    {
        return CanvasUtils.millimeterInPixel(mm, getDpiY());
    }

    public double getMillisecondsInPixel(int milliseconds)
    {
        return mmToPixelX(milliseconds / 1000.0 * mmPerSecond.get());
    }

    public int getPixelInMilliseconds(double pixel)
    {
        double pxPerSecond = mmToPixelX(mmPerSecond.get());
        return pxPerSecond <= 0 ? 0 : (int) Math.round(pixel / pxPerSecond * 1000.0);
    }
}
