package ch.schiller.fx.components.wavewidget.timeline;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.geometry.VPos;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.paint.Color;
import javafx.scene.text.TextAlignment;

// Stand-in for the missing library type ch.schiller.fx.components.wavewidget.timeline.VerticalTimeLine, written from
// its callers: the time at which each line of the curves begins, shown down the left of the curves.
public class VerticalTimeLine extends TimeLine
{
    private final IntegerProperty lineCount = new SimpleIntegerProperty(1);

    public VerticalTimeLine()
    {
        getStyleClass().add("vertical-time-line");
        lineCount.addListener(e -> paint());
    }

    public IntegerProperty lineCountProperty()
    {
        return lineCount;
    }

    @Override
    protected double computePrefWidth(double height)
    {
        return 60;
    }

    @Override
    protected double computePrefHeight(double width)
    {
        return 100;
    }

    @Override
    protected void paint()
    {
        GraphicsContext gc = getCanvas().getGraphicsContext2D();
        double w = getCanvas().getWidth();
        double h = getCanvas().getHeight();
        gc.clearRect(0, 0, w, h);
        int lines = Math.max(1, lineCount.get());
        int perLine = getDisplayedDuration() / lines;
        gc.setFill(Color.BLACK);
        gc.setTextBaseline(VPos.CENTER);
        gc.setTextAlign(TextAlignment.RIGHT);
        for (int i = 0; i < lines; i++)
        {
            gc.fillText(formatTime(getStartTime() + i * perLine), w - 2, (i + 0.5) * h / lines);
        }
    }
}
