package ch.schiller.ui.chart;

import ch.schiller.ecg.data.sample.IImmutableSampleList2D;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.chart.LineChart;
import javafx.scene.chart.NumberAxis;
import javafx.scene.layout.StackPane;

// Replacement for the missing library type ch.schiller.ui.chart.HeartRateChart, written from its callers.
// The heart rate trend of a rhythm recording (beats per minute over time).
public class HeartRateChart extends StackPane
{
    private final ObjectProperty<IImmutableSampleList2D> hrTrend = new SimpleObjectProperty<>(this, "hrTrend");
    private final LineChart<Number, Number> chart = new LineChart<>(new NumberAxis(), new NumberAxis(0, 200, 50));

    public HeartRateChart()
    {
        getStyleClass().add("heart-rate-chart");
        chart.setCreateSymbols(false);
        chart.setLegendVisible(false);
        chart.setAnimated(false);
        getChildren().add(chart);
    }

    public ObjectProperty<IImmutableSampleList2D> hrTrendProperty()
    {
        return hrTrend;
    }

    public LineChart<Number, Number> getChart()
    {
        return chart;
    }
}
