package ch.schiller.commons.wave;

import javafx.scene.paint.Color;

// Replacement for the missing library type ch.schiller.commons.wave.EGridColorLightness, written from its callers.
public enum EGridColorLightness
{
    Lighter(0.6),
    Light(0.3),
    Normal(0.0),
    Dark(-0.3);

    /** Positive: towards white, negative: towards black. */
    private final double factor;

    EGridColorLightness(final double factor)
    {
        this.factor = factor;
    }

    public double getFactor()
    {
        return factor;
    }

    public Color apply(final Color color)
    {
        return factor >= 0 ? color.interpolate(Color.WHITE, factor) : color.interpolate(Color.BLACK, -factor);
    }
}
