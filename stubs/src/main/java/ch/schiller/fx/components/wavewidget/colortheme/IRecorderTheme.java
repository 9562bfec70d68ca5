package ch.schiller.fx.components.wavewidget.colortheme;

import ch.schiller.commons.wave.EGridColor;
import ch.schiller.commons.wave.EGridColorLightness;
import javafx.scene.paint.Color;

// Stand-in for the missing library type ch.schiller.fx.components.wavewidget.colortheme.IRecorderTheme, written from its
// callers: a set of colours for the online ECG display.
public interface IRecorderTheme
{
    String getDisplayName();

    Color getBackgroundColor();

    Color getTextColor();

    Color getGoodQualityColor();

    Color getMediumQualityColor();

    Color getBadQualityColor();

    /** The grid colour; null lets the paper derive it from the background. */
    EGridColor getGridColor();

    EGridColorLightness getGridColorLightness();

    /** Whether the grid is drawn lighter than its colour instead of darker (for dark backgrounds). */
    boolean invertLightnessDelta();
}
