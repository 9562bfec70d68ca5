package ch.schiller.fx.components.wavewidget.colortheme;

import ch.schiller.commons.I18N;
import ch.schiller.commons.wave.EGridColor;
import ch.schiller.commons.wave.EGridColorLightness;
import javafx.scene.paint.Color;

// Stand-in for the missing library type ch.schiller.fx.components.wavewidget.colortheme.LightTheme, written from its
// callers: dark curves and text on a white background.
public final class LightTheme implements IRecorderTheme
{
    private static final LightTheme INSTANCE = new LightTheme();

    private LightTheme()
    {
    }

    public static LightTheme getInstance()
    {
        return INSTANCE;
    }

    @Override
    public String getDisplayName()
    {
        return I18N.translate(LightTheme.class, "LightTheme.Name");
    }

    @Override
    public Color getBackgroundColor()
    {
        return EColor.White.getColor();
    }

    @Override
    public Color getTextColor()
    {
        return EColor.Black.getColor();
    }

    @Override
    public Color getGoodQualityColor()
    {
        return EColor.DarkGreen.getColor();
    }

    @Override
    public Color getMediumQualityColor()
    {
        return EColor.Orange.getColor();
    }

    @Override
    public Color getBadQualityColor()
    {
        return EColor.Red.getColor();
    }

    @Override
    public EGridColor getGridColor()
    {
        return EGridColor.Grey;
    }

    @Override
    public EGridColorLightness getGridColorLightness()
    {
        return EGridColorLightness.Normal;
    }

    @Override
    public boolean invertLightnessDelta()
    {
        return false;
    }
}
