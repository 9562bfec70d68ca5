package ch.schiller.recording.spiro.chart;

import ch.schiller.ecg.data.EECGSignal;
import ch.schiller.ecg.data.sample.IImmutableSampleList2D;

import java.util.concurrent.atomic.AtomicReference;

import javafx.application.Platform;
import javafx.scene.chart.LineChart;
import javafx.scene.chart.NumberAxis;

// Replacement for the missing library type ch.schiller.recording.spiro.chart.AbstractSpirometryChart, written from
// its callers. A spirometry line chart with number axes; subclasses say whether volumes are drawn inverted.
public abstract class AbstractSpirometryChart extends LineChart<Number, Number>
{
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
