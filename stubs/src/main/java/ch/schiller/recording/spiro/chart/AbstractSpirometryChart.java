package ch.schiller.recording.spiro.chart;

import ch.schiller.ecg.data.EECGSignal;
import ch.schiller.ecg.data.sample.IImmutableSampleList2D;

import java.util.concurrent.atomic.AtomicReference;

import javafx.application.Platform;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.scene.chart.LineChart;
import javafx.scene.chart.NumberAxis;

// Replacement for the missing library type ch.schiller.recording.spiro.chart.AbstractSpirometryChart, written from
// its callers. A spirometry line chart with number axes, its scale (dots per inch, litres per axis) and display
// flags; subclasses say whether volumes are drawn inverted.
public abstract class AbstractSpirometryChart extends LineChart<Number, Number>
{
    protected final DoubleProperty dpiX = new SimpleDoubleProperty(this, "dpiX", 96);
    protected final DoubleProperty dpiY = new SimpleDoubleProperty(this, "dpiY", 96);
    protected final BooleanProperty simulationData = new SimpleBooleanProperty(this, "simulationData");
    protected final BooleanProperty showReference = new SimpleBooleanProperty(this, "showReference");
    protected final IntegerProperty volume = new SimpleIntegerProperty(this, "volume", 10);
    protected final BooleanProperty postMode = new SimpleBooleanProperty(this, "postMode");
    private final AtomicReference<IImmutableSampleList2D> pendingTrial = new AtomicReference<>();

    protected AbstractSpirometryChart(String xLabel, String yLabel)
    {
        super(new NumberAxis(), new NumberAxis());
        getXAxis().setLabel(xLabel);
        getYAxis().setLabel(yLabel);
        getXAxis().setAutoRanging(false);
        getYAxis().setAutoRanging(false);
        setCreateSymbols(false);
        setAnimated(false);
        setLegendVisible(false);
        getStyleClass().add("spirometry-chart");
    }

    @Override
    public NumberAxis getXAxis()
    {
        return (NumberAxis) super.getXAxis();
    }

    @Override
    public NumberAxis getYAxis()
    {
        return (NumberAxis) super.getYAxis();
    }

    public DoubleProperty dpiXProperty()
    {
        return dpiX;
    }

    public DoubleProperty dpiYProperty()
    {
        return dpiY;
    }

    public BooleanProperty simulationDataProperty()
    {
        return simulationData;
    }

    public BooleanProperty showReferenceProperty()
    {
        return showReference;
    }

    public IntegerProperty volumeProperty()
    {
        return volume;
    }

    public BooleanProperty postModeProperty()
    {
        return postMode;
    }

    /**
     * @return true where expired volume is drawn downwards
     */
    public abstract boolean useInvertedVolume();

    /**
     * Draws the samples of the running trial as the chart's one curve. The blocks come from the spirometer's
     * thread; the chart is redrawn on the FX thread with the latest samples.
     */
    protected final void showTrial(IImmutableSampleList2D samples, ESpirometryChartType chartType)
    {
        if (pendingTrial.getAndSet(samples) == null) {
            Platform.runLater(() -> {
                IImmutableSampleList2D latest = pendingTrial.getAndSet(null);
                if (latest != null) {
                    getData().setAll(SpirometryChartUtils.curve("Trial", chartType, latest, EECGSignal.SPIRO_FLOW));
                }
            });
        }
    }

    /**
     * Removes the curve of the last trial.
     */
    protected final void clearTrial()
    {
        pendingTrial.set(null);
        Platform.runLater(() -> getData().clear());
    }
}
