package ch.schiller.commons.wave;

import javafx.scene.paint.Color;

// Replacement for the missing library type ch.schiller.commons.wave.EGridColor, written from its callers: the colour of
// the millimetre grid behind ECG curves.
public enum EGridColor
{
    Red(Color.rgb(230, 80, 80)),
    Orange(Color.rgb(240, 150, 60)),
    Green(Color.rgb(90, 170, 90)),
    Blue(Color.rgb(80, 120, 220)),
    Grey(Color.rgb(150, 150, 150));

    private final Color color;

    EGridColor(final Color color)
    {
        this.color = color;
    }

    public Color getColor()
    {
        return color;
    }

    /** The grid colour made lighter or darker by the lightness. */
    public Color getColor(final EGridColorLightness lightness)
    {
        return lightness == null ? color : lightness.apply(color);
    }
}
