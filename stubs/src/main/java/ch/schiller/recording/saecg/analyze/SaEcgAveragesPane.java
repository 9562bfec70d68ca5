package ch.schiller.recording.saecg.analyze;

import ch.schiller.commons.wave.EGridColor;
import ch.schiller.commons.wave.EGridColorLightness;
import ch.schiller.commons.wave.ELineWidth;
import ch.schiller.ecg.data.EScaleUnit;
import ch.schiller.ecg.data.ISignal;
import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.fx.components.wavewidget.layer.WaveDataWidget;
import ch.schiller.fx.components.wavewidget.tool.MagnifierTool;
import ch.schiller.fx.components.wavewidget.tool.MeasurementTool;
import ch.schiller.fx.components.wavewidget.tool.ScaleChangeTool;
import ch.schiller.ui.settings.EWaveWidgetAmplitude;
import ch.schiller.ui.settings.EWaveWidgetSpeed;
import ch.schiller.ui.workflow.ILifecycleComponent;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.property.DoubleProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.scene.canvas.Canvas;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.stage.Screen;

// Replacement for the missing library type ch.schiller.recording.saecg.analyze.SaEcgAveragesPane, written from its
// callers: draws the averaged (or filtered) X, Y, Z leads of a signal-averaged ECG one below the other at the chosen
// amplitude (mm/mV) and speed (mm/s), on a wave widget carrying the scale, measurement and magnifier tools.
public class SaEcgAveragesPane extends StackPane implements ILifecycleComponent
{
    private final WaveDataWidget widget = WaveDataWidget.createWidget(EScaleUnit.Mm_Per_Millivolt);
    private final Canvas curves = new Canvas();
    private final ScaleChangeTool scaleChangeTool = new ScaleChangeTool();
    private final boolean filtered;
    private final ObjectProperty<EWaveWidgetAmplitude> amplitude = new SimpleObjectProperty<>();
    private final ObjectProperty<EWaveWidgetSpeed> speed = new SimpleObjectProperty<>();
    private final DoubleProperty fontSize = new SimpleDoubleProperty(3);
    private final ObjectProperty<ELineWidth> leadLineWidth = new SimpleObjectProperty<>(ELineWidth.Normal);
    private final ObjectProperty<EGridColor> gridColor = new SimpleObjectProperty<>();
    private final ObjectProperty<EGridColorLightness> gridColorLightness = new SimpleObjectProperty<>();
    private final ObjectProperty<IImmutableSampleList2D> sampleData = new SimpleObjectProperty<>();
    private final List<ISignal> signals = new ArrayList<>();
    private final ChangeListener<Object> redraw = (obs, oldValue, newValue) -> draw();
    private MeasurementTool measurementTool;
    private MagnifierTool magnifierTool;

    public SaEcgAveragesPane(List<EWaveWidgetAmplitude> amplitudes, List<EWaveWidgetSpeed> speeds, boolean filtered)
    {
        this.filtered = filtered;
        getStyleClass().add(filtered ? "saecg-filtered-pane" : "saecg-averages-pane");
        curves.setMouseTransparent(true);
        getChildren().addAll(widget, curves);
        scaleChangeTool.getAmplitudes().setAll(amplitudes);
        scaleChangeTool.getSpeeds().setAll(speeds);
        scaleChangeTool.selectedAmplitudeProperty().bindBidirectional(amplitude);
        scaleChangeTool.selectedSpeedProperty().bindBidirectional(speed);
        scaleChangeTool.installOn(widget, false);
        widget.gridColorProperty().bind(gridColor);
        widget.gridColorLightnessProperty().bind(gridColorLightness);
        amplitude.addListener(redraw);
        speed.addListener(redraw);
        leadLineWidth.addListener(redraw);
        fontSize.addListener(redraw);
        sampleData.addListener(redraw);
        widthProperty().addListener(redraw);
        heightProperty().addListener(redraw);
    }

    public boolean isFiltered()
    {
        return filtered;
    }

    public void addMeasurementTool()
    {
        measurementTool = new MeasurementTool(fontSize.get());
        measurementTool.installOn(widget, false);
    }

    public void addMagnifierTool()
    {
        magnifierTool = new MagnifierTool();
        magnifierTool.installOn(widget, false);
    }

    public MeasurementTool getMeasurementTool()
    {
        return measurementTool;
    }

    public MagnifierTool getMagnifierTool()
    {
        return magnifierTool;
    }

    public ScaleChangeTool getScaleChangeTool()
    {
        return scaleChangeTool;
    }

    public ObjectProperty<EWaveWidgetAmplitude> amplitudeProperty()
    {
        return amplitude;
    }

    public ObjectProperty<EWaveWidgetSpeed> speedProperty()
    {
        return speed;
    }

    /** The label font size in millimetres. */
    public DoubleProperty fontSizeProperty()
    {
        return fontSize;
    }

    public ObjectProperty<ELineWidth> leadLineWidthProperty()
    {
        return leadLineWidth;
    }

    public ObjectProperty<EGridColor> gridColorProperty()
    {
        return gridColor;
    }

    public ObjectProperty<EGridColorLightness> gridColorLightnessProperty()
    {
        return gridColorLightness;
    }

    public ObjectProperty<IImmutableSampleList2D> sampleDataProperty()
    {
        return sampleData;
    }

    /** The leads shown, top to bottom. */
    public void setSignalList(List<? extends ISignal> signalList)
    {
        signals.clear();
        signals.addAll(signalList);
        draw();
    }

    @Override
    public void onResume()
    {
        draw();
    }

    protected WaveDataWidget getWidget()
    {
        return widget;
    }

    protected Canvas getCurveCanvas()
    {
        return curves;
    }

    protected static double pixelsPerMm()
    {
        return Screen.getPrimary().getDpi() / 25.4;
    }

    /** Draws the curves; subclasses add their marks. */
    protected void draw()
    {
        curves.setWidth(getWidth());
        curves.setHeight(getHeight());
        final GraphicsContext gc = curves.getGraphicsContext2D();
        gc.clearRect(0, 0, curves.getWidth(), curves.getHeight());
        final IImmutableSampleList2D data = sampleData.get();
        if (data == null || signals.isEmpty() || amplitude.get() == null || speed.get() == null)
        {
            return;
        }
        final double mm = pixelsPerMm();
        final double hertz = data.getMetaData().getSamplingFrequency().getHertz();
        final double xPerSample = speed.get().getSpeed() * mm / hertz;
        final double yPerMillivolt = amplitude.get().getAmplitude() * mm;
        final double rowHeight = curves.getHeight() / signals.size();
        gc.setFont(Font.font(fontSize.get() * mm));
        gc.setLineWidth(leadLineWidth.get() == null ? 1 : leadLineWidth.get().getWidth());
        for (int row = 0; row < signals.size(); row++)
        {
            final int index = data.getMetaData().indexOf(signals.get(row));
            final double baseline = rowHeight * row + rowHeight / 2;
            gc.setFill(Color.BLACK);
            gc.fillText(signals.get(row).getDisplayName(), 2, rowHeight * row + fontSize.get() * mm + 2);
            if (index < 0)
            {
                continue;
            }
            final double toMillivolt = data.getMetaData().getResolution(index).getValue() * 1000;
            gc.setStroke(Color.BLACK);
            gc.beginPath();
            for (int i = 0; i < data.getSampleCount(); i++)
            {
                final double x = i * xPerSample;
                final double y = baseline - data.getValue(index, i) * toMillivolt * yPerMillivolt;
                if (i == 0)
                {
                    gc.moveTo(x, y);
                }
                else
                {
                    gc.lineTo(x, y);
                }
            }
            gc.stroke();
        }
    }
}
