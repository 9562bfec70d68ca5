package ch.schiller.fx.components.wavewidget.colortheme;

import javafx.scene.paint.Color;

// Stand-in for the missing library type ch.schiller.fx.components.wavewidget.colortheme.EColor, written from its
// callers: the palette of colours offered for curves, text and background.
public enum EColor
{
    Black(Color.BLACK),
    White(Color.WHITE),
    Grey(Color.GREY),
    Red(Color.RED.brighter()),
    Orange(Color.ORANGE),
    Yellow(Color.YELLOW),
    Green(Color.GREEN.brighter()),
    DarkGreen(Color.DARKGREEN),
    Cyan(Color.CYAN),
    Blue(Color.DODGERBLUE),
    Magenta(Color.MAGENTA);

    private final Color color;

    EColor(Color color)
    {
        this.color = color;
    }

    public Color getColor()
    {
        return color;
    }

    /** The palette colour nearest to the colour (by RGB distance), or null for null. */
    public static EColor fromColor(Color color)
    {
        if (color == null)
        {
            return null;
        }
        EColor best = null;
        double bestDistance = Double.MAX_VALUE;
        for (EColor candidate : values())
        {
            Color c = candidate.color;
            double d = Math.pow(c.getRed() - color.getRed(), 2) + Math.pow(c.getGreen() - color.getGreen(), 2)
                + Math.pow(c.getBlue() - color.getBlue(), 2);
            if (d < bestDistance)
            {
                bestDistance = d;
                best = candidate;
            }
        }
        return best;
    }
}
