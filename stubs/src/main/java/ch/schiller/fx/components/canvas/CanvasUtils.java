package ch.schiller.fx.components.canvas;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleIntegerProperty;

// Stand-in for the missing library type ch.schiller.fx.components.canvas.CanvasUtils, written from its callers:
// holds the screen DPI used to turn millimetres into pixels.
public final class CanvasUtils
{
    public static final double MM_PER_INCH = 25.4;

    private static final IntegerProperty DPI_X = new SimpleIntegerProperty(96);
    private static final IntegerProperty DPI_Y = new SimpleIntegerProperty(96);

    private CanvasUtils()
    {
    }

    public static IntegerProperty dpiXProperty()
    {
        return DPI_X;
    }

    public static IntegerProperty dpiYProperty()
    {
        return DPI_Y;
    }

    public static int getDpiX()
    {
        return DPI_X.get();
    }

    public static int getDpiY()
    {
        return DPI_Y.get();
    }

    public static void setDpi(int dpiX, int dpiY)
    {
        DPI_X.set(dpiX);
        DPI_Y.set(dpiY);
    }

    public static double millimeterInPixel(double mm, int dpi)
    {
        return mm * dpi / MM_PER_INCH;
    }

    public static double pixelInMillimeter(double pixel, int dpi)
    {
        return dpi <= 0 ? 0 : pixel * MM_PER_INCH / dpi;
    }
}
