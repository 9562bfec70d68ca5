package ch.schiller.fx.components.wavewidget.timeline;

import javafx.scene.paint.Color;

// Stand-in for the missing library type ch.schiller.fx.components.wavewidget.timeline.ColorSection, written from its
// callers: a time span (ms) shown in a colour on a time line.
public class ColorSection
{
    private final int startTime;
    private final int endTime;
    private final Color color;

    public ColorSection(int startTime, int endTime, Color color)
    {
        this.startTime = startTime;
        this.endTime = endTime;
        this.color = color;
    }

    public int getStartTime()
    {
        return startTime;
    }

    public int getEndTime()
    {
        return endTime;
    }

    public Color getColor()
    {
        return color;
    }
}
