package ch.schiller.ui.chart;

import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.ecg.data.sample.ISampleList;

import java.util.List;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.chart.LineChart;
import javafx.scene.chart.NumberAxis;
import javafx.scene.chart.XYChart;
import javafx.scene.layout.StackPane;

// Replacement for the missing library type ch.schiller.ui.chart.HeartRateChart, written from its callers.
// The heart rate trend of a rhythm recording (beats per minute over time), drawn whenever the trend is set.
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
        hrTrend.addListener((o, oldTrend, trend) -> plot(trend));
    }

    /** The rate (first signal) over the seconds of the recording; invalid values are left out. */
    private void plot(IImmutableSampleList2D trend)
    {
        XYChart.Series<Number, Number> series = new XYChart.Series<>();
        for (int i = 0; trend != null && i < trend.getSampleCount(); i++)
        {
            if (trend.getValue(0, i) != ISampleList.INVALID_VALUE)
            {
                series.getData().add(new XYChart.Data<>(i / trend.getMetaData().getSamplingFrequency().getHertz(), trend.getValue(0, i)));
            }
        }
        chart.getData().setAll(List.of(series));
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
