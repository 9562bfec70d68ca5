package ch.schiller.fx.components.wavewidget.tool;

import java.util.EnumMap;
import java.util.Map;

import ch.schiller.commons.I18N;
import ch.schiller.ecg.data.ECalculatedSignal;
import ch.schiller.ecg.data.EResolution;
import ch.schiller.ecg.data.ISignal;
import ch.schiller.ecg.data.measurement.IImmutableMeasurementSet;
import ch.schiller.ecg.data.measurement.IMutableMeasurementSet;
import ch.schiller.ecg.data.measurement.Measurement;
import ch.schiller.ecg.data.sample.EMarker;
import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.ecg.data.sample.ISampleList;
import ch.schiller.fx.components.canvas.EDepthOrder;
import ch.schiller.fx.components.canvas.IGraphicsContext;
import ch.schiller.fx.components.canvas.Rect2D;
import ch.schiller.fx.components.wavewidget.layer.AbstractAbsoluteDrawingLayer;
import ch.schiller.fx.components.wavewidget.layer.AbstractEcgCurveLayer;
import ch.schiller.fx.components.wavewidget.layer.IEcgCurveLayer;
import ch.schiller.fx.components.wavewidget.layer.WaveDataWidget;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Point2D;
import javafx.scene.input.MouseEvent;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;

// Stand-in for the missing library type ch.schiller.fx.components.wavewidget.tool.RemeasureTool, written from its
// callers: shows the wave boundaries (P on/offset, QRS on/offset, T offset) of the average beat on the main signal;
// when editable, dragging a boundary moves it, the intervals P, PQ, QRS and QT (ms) are written to the measurements
// and the update handler runs.
public class RemeasureTool extends IWaveDataWidgetTool.ToggleTool
{
    private static final EMarker[] BOUNDARIES = { EMarker.P_ONSET, EMarker.P_OFFSET, EMarker.QRS_ONSET, EMarker.QRS_OFFSET, EMarker.T_OFFSET };
    private static final double GRAB_DISTANCE = 6;

    private final ObjectProperty<ISignal> mainSignal;
    private final ObjectProperty<IImmutableSampleList2D> averageSampleList = new SimpleObjectProperty<>();
    private final ObjectProperty<IImmutableMeasurementSet> measurements = new SimpleObjectProperty<>();
    private final BooleanProperty editable = new SimpleBooleanProperty(true);
    private final DoubleProperty fontSize = new SimpleDoubleProperty(3);
    private final Map<EMarker, Integer> boundaries = new EnumMap<>(EMarker.class);
    private final BoundaryLayer layer = new BoundaryLayer();
    private EventHandler<ActionEvent> onUpdate;
    private EMarker dragged;

    public RemeasureTool(ObjectProperty<ISignal> mainSignal)
    {
        super("\u2195", I18N.translate(RemeasureTool.class, "RemeasureTool.Tooltip.Text"));
        getStyleClass().add("remeasure-tool");
        this.mainSignal = mainSignal;
        averageSampleList.addListener(e -> readBoundaries());
        mainSignal.addListener(e -> readBoundaries());
        fontSize.addListener(e -> layer.repaintAll());
    }

    public ObjectProperty<IImmutableSampleList2D> averageSampleListProperty()
    {
        return averageSampleList;
    }

    public ObjectProperty<IImmutableMeasurementSet> measurementsProperty()
    {
        return measurements;
    }

    public BooleanProperty editableProperty()
    {
        return editable;
    }

    public DoubleProperty fontSizeProperty()
    {
        return fontSize;
    }

    public void setOnUpdate(EventHandler<ActionEvent> onUpdate)
    {
        this.onUpdate = onUpdate;
    }

    @Override
    public void installOn(WaveDataWidget waveDataWidget, boolean isDefaultTool)
    {
        super.installOn(waveDataWidget, isDefaultTool);
        waveDataWidget.getLayeredCanvas().addLayer(EDepthOrder.MEASURE.getLayerZ(), layer);
    }

    /** The boundaries (sample index) marked in the average of the main signal. */
    private void readBoundaries()
    {
        boundaries.clear();
        IImmutableSampleList2D average = averageSampleList.get();
        ISampleList list = average == null || mainSignal.get() == null ? null : average.getSampleList(mainSignal.get());
        for (int i = 0; list != null && i < list.getSampleCount(); i++)
        {
            for (EMarker marker : BOUNDARIES)
            {
                if (!boundaries.containsKey(marker) && list.isMarkerSet(i, marker))
                {
                    boundaries.put(marker, i);
                }
            }
        }
        layer.repaintAll();
    }

    private AbstractEcgCurveLayer mainCurve()
    {
        WaveDataWidget widget = getWidget();
        if (widget == null)
        {
            return null;
        }
        for (IEcgCurveLayer curve : widget.getCurveLayers())
        {
            if (curve instanceof AbstractEcgCurveLayer && curve.getSignal() != null && curve.getSignal().equals(mainSignal.get()))
            {
                return (AbstractEcgCurveLayer) curve;
            }
        }
        return null;
    }

    private double boundaryX(AbstractEcgCurveLayer curve, int sample)
    {
        return curve.getBounds().getMinX() + curve.getNameWidth() + (sample - curve.getStartIndex()) * curve.getPixelPerSample();
    }

    @Override
    public void handleMouseEvent(WaveDataWidget widget, MouseEvent event)
    {
        AbstractEcgCurveLayer curve = mainCurve();
        if (curve == null || !editable.get() || curve.getPixelPerSample() <= 0)
        {
            return;
        }
        Point2D p = widget.toCanvas(event);
        if (event.getEventType() == MouseEvent.MOUSE_PRESSED)
        {
            dragged = null;
            for (Map.Entry<EMarker, Integer> e : boundaries.entrySet())
            {
                if (Math.abs(boundaryX(curve, e.getValue()) - p.getX()) <= GRAB_DISTANCE)
                {
                    dragged = e.getKey();
                }
            }
        }
        else if (event.getEventType() == MouseEvent.MOUSE_DRAGGED && dragged != null)
        {
            double local = p.getX() - curve.getBounds().getMinX() - curve.getNameWidth();
            boundaries.put(dragged, curve.getStartIndex() + (int) Math.round(local / curve.getPixelPerSample()));
            layer.repaintAll();
        }
        else if (event.getEventType() == MouseEvent.MOUSE_RELEASED && dragged != null)
        {
            dragged = null;
            writeMeasurements(curve.getSamplesPerSecond());
            if (onUpdate != null)
            {
                onUpdate.handle(new ActionEvent(this, null));
            }
        }
    }

    private void writeMeasurements(double samplesPerSecond)
    {
        IImmutableMeasurementSet current = measurements.get();
        if (current == null || samplesPerSecond <= 0)
        {
            return;
        }
        IMutableMeasurementSet changed = current.cloneWritable();
        putInterval(changed, ECalculatedSignal.P_DUR, EMarker.P_ONSET, EMarker.P_OFFSET, samplesPerSecond);
        putInterval(changed, ECalculatedSignal.PQ, EMarker.P_ONSET, EMarker.QRS_ONSET, samplesPerSecond);
        putInterval(changed, ECalculatedSignal.QRS, EMarker.QRS_ONSET, EMarker.QRS_OFFSET, samplesPerSecond);
        putInterval(changed, ECalculatedSignal.QT, EMarker.QRS_ONSET, EMarker.T_OFFSET, samplesPerSecond);
        measurements.set(changed.cloneReadOnly());
    }

    private void putInterval(IMutableMeasurementSet set, ECalculatedSignal signal, EMarker from, EMarker to, double samplesPerSecond)
    {
        if (boundaries.containsKey(from) && boundaries.containsKey(to))
        {
            int ms = (int) Math.round((boundaries.get(to) - boundaries.get(from)) * 1000.0 / samplesPerSecond);
            set.put(new Measurement(signal, EResolution.MILLI, ms));
        }
    }

    private final class BoundaryLayer extends AbstractAbsoluteDrawingLayer
    {
        @Override
        protected void drawLayer(IGraphicsContext graphics, Rect2D drawingRect)
        {
            AbstractEcgCurveLayer curve = mainCurve();
            if (curve == null || curve.getPixelPerSample() <= 0)
            {
                return;
            }
            Rect2D r = curve.getBounds();
            graphics.setLineWidth(1);
            graphics.setFont(Font.font(Math.max(8, mmToPixelY(fontSize.get()))));
            for (Map.Entry<EMarker, Integer> e : boundaries.entrySet())
            {
                double x = boundaryX(curve, e.getValue());
                graphics.setColor(e.getKey() == dragged ? Color.RED : Color.DARKGREEN);
                graphics.drawLine(x, r.getMinY(), x, r.getMaxY());
                graphics.drawText(e.getKey().name(), x + 2, r.getMinY() + 12);
            }
        }
    }
}
