package ch.schiller.fx.components.wavewidget.timeline;

import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;

import ch.schiller.ecg.pdms.model.ETimeFormat;
import javafx.beans.Observable;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.geometry.VPos;
import javafx.scene.canvas.Canvas;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Region;
import javafx.scene.paint.Color;
import javafx.scene.text.TextAlignment;

// Stand-in for the missing library type ch.schiller.fx.components.wavewidget.timeline.TimeLine, written from its
// callers: a bar over the whole duration (ms) of a recording with its coloured sections, the displayed span from the
// start time on, and the times at both ends; clicking or dragging moves the displayed span.
public class TimeLine extends Region
{
    private final IntegerProperty startTime = new SimpleIntegerProperty(0);
    private final IntegerProperty duration = new SimpleIntegerProperty(0);
    private final IntegerProperty displayedDuration = new SimpleIntegerProperty(0);
    private final ObjectProperty<ZonedDateTime> recordingStartTime = new SimpleObjectProperty<>();
    private final ObjectProperty<ETimeFormat> timeFormat = new SimpleObjectProperty<>();
    private final ObservableList<ColorSection> colors = FXCollections.observableArrayList();
    private final Canvas canvas = new Canvas();

    public TimeLine()
    {
        getStyleClass().add("time-line");
        getChildren().add(canvas);
        for (Observable o : new Observable[] { startTime, duration, displayedDuration, recordingStartTime, timeFormat, colors })
        {
            o.addListener(e -> paint());
        }
        addEventHandler(MouseEvent.MOUSE_PRESSED, this::moveTo);
        addEventHandler(MouseEvent.MOUSE_DRAGGED, this::moveTo);
    }

    public IntegerProperty startTimeProperty()
    {
        return startTime;
    }

    public int getStartTime()
    {
        return startTime.get();
    }

    public void setStartTime(int value)
    {
        startTime.set(value);
    }

    public IntegerProperty durationProperty()
    {
        return duration;
    }

    public int getDuration()
    {
        return duration.get();
    }

    public IntegerProperty displayedDurationProperty()
    {
        return displayedDuration;
    }

    public int getDisplayedDuration()
    {
        return displayedDuration.get();
    }

    public ObjectProperty<ZonedDateTime> recordingStartTimeProperty()
    {
        return recordingStartTime;
    }

    public ObjectProperty<ETimeFormat> timeFormatProperty()
    {
        return timeFormat;
    }

    public ObservableList<ColorSection> getColors()
    {
        return colors;
    }

    /** The latest start time that still fills the displayed span. */
    public int getMaxStartTime()
    {
        return Math.max(0, duration.get() - displayedDuration.get());
    }

    /** Text of a time (ms from the start of the recording): clock time when the start is known, else m:ss. */
    public String formatTime(int milliseconds)
    {
        ZonedDateTime start = recordingStartTime.get();
        ETimeFormat format = timeFormat.get();
        if (start != null)
        {
            DateTimeFormatter formatter = format != null ? format.getFormatterWithSeconds() : DateTimeFormatter.ofPattern("HH:mm:ss");
            return start.plusNanos(milliseconds * 1_000_000L).format(formatter);
        }
        int seconds = Math.max(0, milliseconds) / 1000;
        return String.format("%d:%02d", seconds / 60, seconds % 60);
    }

    private void moveTo(MouseEvent event)
    {
        double w = getWidth();
        if (w <= 0 || duration.get() <= 0 || startTime.isBound())
        {
            return;
        }
        int time = (int) Math.round(event.getX() / w * duration.get()) - displayedDuration.get() / 2;
        startTime.set(Math.max(0, Math.min(getMaxStartTime(), time)));
    }

    @Override
    protected double computePrefHeight(double width)
    {
        return 24 + snappedTopInset() + snappedBottomInset();
    }

    @Override
    protected double computePrefWidth(double height)
    {
        return 200;
    }

    @Override
    protected void layoutChildren()
    {
        canvas.setWidth(getWidth());
        canvas.setHeight(getHeight());
        paint();
    }

    protected Canvas getCanvas()
    {
        return canvas;
    }

    protected void paint()
    {
        GraphicsContext gc = canvas.getGraphicsContext2D();
        double w = canvas.getWidth();
        double h = canvas.getHeight();
        gc.clearRect(0, 0, w, h);
        double total = Math.max(1, duration.get());
        double barY = h * 0.55;
        double barH = h * 0.4;
        gc.setFill(Color.gray(0.85));
        gc.fillRect(0, barY, w, barH);
        for (ColorSection section : colors)
        {
            gc.setFill(section.getColor());
            gc.fillRect(section.getStartTime() / total * w, barY, (section.getEndTime() - section.getStartTime()) / total * w, barH);
        }
        gc.setStroke(Color.DODGERBLUE);
        gc.setLineWidth(2);
        gc.strokeRect(startTime.get() / total * w, barY, Math.max(2, displayedDuration.get() / total * w), barH);
        gc.setFill(Color.BLACK);
        gc.setTextBaseline(VPos.TOP);
        gc.setTextAlign(TextAlignment.LEFT);
        gc.fillText(formatTime(startTime.get()), 2, 0);
        gc.setTextAlign(TextAlignment.RIGHT);
        gc.fillText(formatTime(startTime.get() + displayedDuration.get()), w - 2, 0);
    }
}
