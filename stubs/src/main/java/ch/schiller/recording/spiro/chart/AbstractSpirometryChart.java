package ch.schiller.recording.spiro.chart;

import javafx.scene.chart.LineChart;
import javafx.scene.chart.NumberAxis;

// Replacement for the missing library type ch.schiller.recording.spiro.chart.AbstractSpirometryChart, written from
// its callers. A spirometry line chart with number axes; subclasses say whether volumes are drawn inverted.
public abstract class AbstractSpirometryChart extends LineChart<Number, Number>
{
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
}
