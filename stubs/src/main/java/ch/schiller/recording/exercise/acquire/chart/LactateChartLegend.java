package ch.schiller.recording.exercise.acquire.chart;

import ch.schiller.commons.I18N;

import javafx.scene.control.Label;
import javafx.scene.layout.HBox;

// Replacement for the missing library type ch.schiller.recording.exercise.acquire.chart.LactateChartLegend, written from its
// callers: the title of the lactate chart.
public class LactateChartLegend extends HBox
{
    public LactateChartLegend()
    {
        getStyleClass().add("chart-legend");
        getChildren().add(new Label(I18N.translate(LactateChartLegend.class, "LactateChartLegend.Text") + " [mmol/l]"));
    }
}
