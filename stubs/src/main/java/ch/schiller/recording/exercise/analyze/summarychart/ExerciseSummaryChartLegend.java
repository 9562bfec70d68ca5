package ch.schiller.recording.exercise.analyze.summarychart;

import ch.schiller.commons.I18N;

import javafx.scene.control.Label;
import javafx.scene.layout.HBox;

// Replacement for the missing library type ch.schiller.recording.exercise.analyze.summarychart.ExerciseSummaryChartLegend,
// written from its callers: the legend of the summary chart (heart rate, load, blood pressure), marked while edited.
public class ExerciseSummaryChartLegend extends HBox
{
    private static final String EDITING = "editing";

    public ExerciseSummaryChartLegend()
    {
        super(12);
        getStyleClass().add("chart-legend");
        for (String key : new String[] { "HeartRate", "Load", "BloodPressure" })
        {
            final Label label = new Label(I18N.translate(ExerciseSummaryChartLegend.class, "ExerciseSummaryChartLegend." + key));
            label.getStyleClass().add("legend-" + key.toLowerCase());
            getChildren().add(label);
        }
    }

    public void setEditing(boolean editing)
    {
        getStyleClass().remove(EDITING);
        if (editing)
        {
            getStyleClass().add(EDITING);
        }
    }
}
