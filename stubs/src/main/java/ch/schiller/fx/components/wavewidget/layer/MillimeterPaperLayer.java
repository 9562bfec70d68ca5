package ch.schiller.fx.components.wavewidget.layer;

import ch.schiller.commons.wave.EGridColor;
import ch.schiller.commons.wave.EGridColorLightness;
import ch.schiller.fx.components.canvas.CanvasUtils;
import ch.schiller.fx.components.canvas.IGraphicsContext;
import ch.schiller.fx.components.canvas.Rect2D;
import javafx.beans.Observable;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.paint.Color;

// Stand-in for the missing library type ch.schiller.fx.components.wavewidget.layer.MillimeterPaperLayer, written
// from its callers: ECG paper with a 1 mm grid and a stronger 5 mm grid. The grid colour is given in HSL (hue,
// saturation, lightness in percent) or by a grid colour setting; the lightness setting and inversion (for dark
// backgrounds) shift it.
public class MillimeterPaperLayer extends AbstractAbsoluteDrawingLayer
{
    private static final int LIGHTNESS_STEP = 8;

    private final int dpiX;
    private final int dpiY;
    private final ObjectProperty<EGridColor> gridColor = new SimpleObjectProperty<>(EGridColor.Grey);
    private final ObjectProperty<EGridColorLightness> gridColorLightness = new SimpleObjectProperty<>(EGridColorLightness.Normal);
    private final BooleanProperty invertLightness = new SimpleBooleanProperty(false);
    private final ObjectProperty<Color> backgroundColor = new SimpleObjectProperty<>(Color.WHITE);
    private final IntegerProperty hue = new SimpleIntegerProperty(0);
    private final IntegerProperty saturation = new SimpleIntegerProperty(0);
    private final IntegerProperty lightness = new SimpleIntegerProperty(60);
    /** Whether the HSL values were set after the grid colour; the one set last is used. */
    private boolean useHsl;

    public MillimeterPaperLayer()
    {
        this(CanvasUtils.getDpiX(), CanvasUtils.getDpiY());
    }

    public MillimeterPaperLayer(int dpiX, int dpiY)
    {
        this.dpiX = dpiX;
        this.dpiY = dpiY;
        for (Observable o : new Observable[] { gridColor, gridColorLightness, invertLightness, backgroundColor, hue, saturation, lightness })
        {
            o.addListener(e -> repaintAll());
        }
        for (Observable o : new Observable[] { hue, saturation, lightness })
        {
            o.addListener(e -> {
                useHsl = true;
                repaintAll();
            });
        }
        gridColor.addListener(e -> {
            useHsl = false;
            repaintAll();
        });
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

    public ObjectProperty<EGridColor> gridColorProperty()
    {
        return gridColor;
    }

    public void setGridColor(EGridColor value)
    {
        gridColor.set(value);
    }

    public ObjectProperty<EGridColorLightness> gridColorLightnessProperty()
    {
        return gridColorLightness;
    }

    public void setGridColorLightness(EGridColorLightness value)
    {
        gridColorLightness.set(value);
    }

    public BooleanProperty invertLightnessProperty()
    {
        return invertLightness;
    }

    public void setInvertLightness(boolean value)
    {
        invertLightness.set(value);
    }

    public ObjectProperty<Color> backgroundColorProperty()
    {
        return backgroundColor;
    }

    public void setBackgroundColor(Color value)
    {
        backgroundColor.set(value);
    }

    public void setHue(int value)
    {
        hue.set(value);
    }

    public void setSaturation(int value)
    {
        saturation.set(value);
    }

    public void setLightness(int value)
    {
        lightness.set(value);
    }

    /** The 5 mm grid colour; the 1 mm grid is lighter (darker when the lightness is inverted). */
    Color getGridLineColor(boolean major)
    {
        double h = hue.get();
        double s = saturation.get() / 100.0;
        double l = lightness.get();
        EGridColor gc = gridColor.get();
        if (gc != null && !useHsl)
        {
            Color named = Color.GRAY;
            try
            {
                named = Color.web(gc.name().toLowerCase());
            }
            catch (IllegalArgumentException ignored)
            {
                // a colour name JavaFX does not know is drawn grey
            }
            h = named.getHue();
            s = named.getSaturation() * 0.8;
            l = 60;
        }
        EGridColorLightness gl = gridColorLightness.get();
        if (gl != null)
        {
            l -= (gl.ordinal() - EGridColorLightness.Normal.ordinal()) * LIGHTNESS_STEP;
        }
        int sign = invertLightness.get() ? -1 : 1;
        if (!major)
        {
            l += sign * 25;
        }
        else if (invertLightness.get())
        {
            l = 100 - l;
        }
        return hsl(h, s, Math.max(0, Math.min(100, l)) / 100.0);
    }

    private static Color hsl(double h, double s, double l)
    {
        double v = l + s * Math.min(l, 1 - l);
        double sv = v == 0 ? 0 : 2 * (1 - l / v);
        return Color.hsb(h, Math.max(0, Math.min(1, sv)), Math.max(0, Math.min(1, v)));
    }

    @Override
    protected void drawLayer(IGraphicsContext graphics, Rect2D r)
    {
        Color bg = backgroundColor.get();
        if (bg != null)
        {
            graphics.setColor(bg);
            graphics.fillRect(r.getMinX(), r.getMinY(), r.getWidth(), r.getHeight());
        }
        double mmX = CanvasUtils.millimeterInPixel(1, dpiX);
        double mmY = CanvasUtils.millimeterInPixel(1, dpiY);
        if (mmX <= 0 || mmY <= 0)
        {
            return;
        }
        for (boolean major : new boolean[] { false, true })
        {
            graphics.setColor(getGridLineColor(major));
            graphics.setLineWidth(major ? 1.0 : 0.5);
            int i = 0;
            for (double x = r.getMinX(); x <= r.getMaxX(); x += mmX, i++)
            {
                if ((i % 5 == 0) == major)
                {
                    graphics.drawLine(x, r.getMinY(), x, r.getMaxY());
                }
            }
            i = 0;
            for (double y = r.getMinY(); y <= r.getMaxY(); y += mmY, i++)
            {
                if ((i % 5 == 0) == major)
                {
                    graphics.drawLine(r.getMinX(), y, r.getMaxX(), y);
                }
            }
        }
    }
}
