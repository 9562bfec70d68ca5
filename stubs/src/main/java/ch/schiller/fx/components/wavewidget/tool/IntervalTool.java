package ch.schiller.fx.components.wavewidget.tool;

import java.util.function.Consumer;

import ch.schiller.commons.I18N;
import ch.schiller.ecg.data.measurement.IImmutableMeasurementSet;
import ch.schiller.fx.components.canvas.EDepthOrder;
import ch.schiller.fx.components.canvas.IGraphicsContext;
import ch.schiller.fx.components.canvas.Rect2D;
import ch.schiller.fx.components.wavewidget.layer.AbstractAbsoluteDrawingLayer;
import ch.schiller.fx.components.wavewidget.layer.WaveDataWidget;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.geometry.Point2D;
import javafx.scene.input.MouseEvent;
import javafx.scene.paint.Color;

// Stand-in for the missing library type ch.schiller.fx.components.wavewidget.tool.IntervalTool, written from its
// callers: interval calipers. While active, a press places a row of lines one RR interval apart (from the heart rate
// of the measurements); when editable, dragging sets the interval and hands the new heart rate (60000 / RR) on.
public class IntervalTool extends IWaveDataWidgetTool.ToggleTool
{
    private final HeartrateIntervalSupplier intervalSupplier;
    private final BooleanProperty editable = new SimpleBooleanProperty(true);
    private final ObjectProperty<IImmutableMeasurementSet> measurements = new SimpleObjectProperty<>();
    private final IntervalLayer layer = new IntervalLayer();
    private Consumer<Integer> onHrChange;
    private Double anchorX;
    private int intervalMs;

    public IntervalTool(HeartrateIntervalSupplier intervalSupplier)
    {
        super("\u2194", I18N.translate(IntervalTool.class, "IntervalTool.Tooltip.Text"));
        getStyleClass().add("interval-tool");
        this.intervalSupplier = intervalSupplier;
        measurements.addListener((o, a, b) -> {
            intervalMs = currentInterval();
            layer.repaintAll();
        });
        intervalMs = currentInterval();
    }

    private int currentInterval()
    {
        return measurements.get() != null ? HeartrateIntervalSupplier.getInterval(measurements.get())
            : intervalSupplier == null ? HeartrateIntervalSupplier.DEFAULT_INTERVAL : intervalSupplier.get();
    }

    public BooleanProperty editableProperty()
    {
        return editable;
    }

    public ObjectProperty<IImmutableMeasurementSet> measurementsProperty()
    {
        return measurements;
    }

    public void setOnHrChange(Consumer<Integer> onHrChange)
    {
        this.onHrChange = onHrChange;
    }

    @Override
    public void installOn(WaveDataWidget waveDataWidget, boolean isDefaultTool)
    {
        super.installOn(waveDataWidget, isDefaultTool);
        layer.mmPerSecondProperty().bind(waveDataWidget.getCurveGroup().mmPerSecondProperty());
        waveDataWidget.getLayeredCanvas().addLayer(EDepthOrder.MEASURE.getLayerZ(), layer);
    }

    @Override
    protected void onActiveChanged(boolean active)
    {
        if (active)
        {
            intervalMs = currentInterval();
        }
        else
        {
            anchorX = null;
        }
        layer.repaintAll();
    }

    @Override
    public void handleMouseEvent(WaveDataWidget widget, MouseEvent event)
    {
        Point2D p = widget.toCanvas(event);
        if (event.getEventType() == MouseEvent.MOUSE_PRESSED)
        {
            anchorX = p.getX();
            layer.repaintAll();
        }
        else if (event.getEventType() == MouseEvent.MOUSE_DRAGGED && editable.get() && anchorX != null && p.getX() > anchorX)
        {
            intervalMs = Math.max(1, layer.getPixelInMilliseconds(p.getX() - anchorX));
            layer.repaintAll();
        }
        else if (event.getEventType() == MouseEvent.MOUSE_RELEASED && editable.get() && anchorX != null && p.getX() > anchorX
            && onHrChange != null && intervalMs > 0)
        {
            onHrChange.accept(Math.round(60_000f / intervalMs));
        }
    }

    private final class IntervalLayer extends AbstractAbsoluteDrawingLayer
    {
        @Override
        protected void drawLayer(IGraphicsContext graphics, Rect2D r)
        {
            double step = getMillisecondsInPixel(intervalMs);
            if (anchorX == null || !isSelected() || step < 2)
            {
                return;
            }
            graphics.setColor(Color.DARKORANGE);
            graphics.setLineWidth(1);
            for (double x = anchorX; x <= r.getMaxX(); x += step)
            {
                graphics.drawLine(x, r.getMinY(), x, r.getMaxY());
            }
            graphics.drawText(intervalMs + " ms  " + Math.round(60_000f / intervalMs) + "/min", anchorX + 4, r.getMinY() + 14);
        }
    }
}
