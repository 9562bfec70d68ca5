package ch.schiller.fx.components.wavewidget.colortheme;

import ch.schiller.commons.I18N;
import ch.schiller.commons.wave.EGridColor;
import ch.schiller.commons.wave.EGridColorLightness;
import javafx.scene.paint.Color;

// Stand-in for the missing library type ch.schiller.fx.components.wavewidget.colortheme.DarkTheme, written from its
// callers: light curves and text on a black background.
public final class DarkTheme implements IRecorderTheme
{
    private static final DarkTheme INSTANCE = new DarkTheme();

    private DarkTheme()
    {
    }

    public static DarkTheme getInstance()
    {
        return INSTANCE;
    }

    @Override
    public String getDisplayName()
    {
        return I18N.translate(DarkTheme.class, "DarkTheme.Name");
    }

    @Override
    public Color getBackgroundColor()
    {
        return EColor.Black.getColor();
    }

    @Override
    public Color getTextColor()
    {
        return EColor.White.getColor();
    }

    @Override
    public Color getGoodQualityColor()
    {
        return EColor.Green.getColor();
    }

    @Override
    public Color getMediumQualityColor()
    {
        return EColor.Yellow.getColor();
    }

    @Override
    public Color getBadQualityColor()
    {
        return EColor.Red.getColor();
    }

    @Override
    public EGridColor getGridColor()
    {
        return null;
    }

    @Override
    public EGridColorLightness getGridColorLightness()
    {
        return EGridColorLightness.Normal;
    }

    @Override
    public boolean invertLightnessDelta()
    {
        return true;
    }
}
