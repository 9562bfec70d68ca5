package ch.schiller.recording.exercise.analyze.sttrendchart;

import ch.schiller.commons.I18N;

import javafx.scene.control.Label;
import javafx.scene.layout.HBox;

// Replacement for the missing library type ch.schiller.recording.exercise.analyze.sttrendchart.STTrendChartLegend, written from
// its callers: the legend below the ST trend charts.
public class STTrendChartLegend extends HBox
{
    public STTrendChartLegend()
    {
        getStyleClass().add("chart-legend");
        getChildren().add(new Label(I18N.translate(STTrendChartLegend.class, "STTrendChartLegend.Text") + " [mm]"));
    }
}
