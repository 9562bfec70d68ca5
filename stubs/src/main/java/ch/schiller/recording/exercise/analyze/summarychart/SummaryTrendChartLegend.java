package ch.schiller.recording.exercise.analyze.summarychart;

import ch.schiller.commons.I18N;
import ch.schiller.ecg.data.ISignal;
import ch.schiller.ecg.pdms.model.EJPoint;

import javafx.beans.binding.Bindings;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;

// Replacement for the missing library type ch.schiller.recording.exercise.analyze.summarychart.SummaryTrendChartLegend, written
// from its callers: the legend of the ST trend of the summary: lead and J point, marked while the charts are edited.
public class SummaryTrendChartLegend extends HBox
{
    private static final String EDITING = "editing";

    private final ObjectProperty<ISignal> lead = new SimpleObjectProperty<>();
    private final ObjectProperty<EJPoint> jPoint = new SimpleObjectProperty<>();

    public SummaryTrendChartLegend(boolean showJPoint)
    {
        getStyleClass().add("chart-legend");
        final Label label = new Label();
        label.textProperty().bind(Bindings.createStringBinding(() -> I18N.translate(SummaryTrendChartLegend.class, "SummaryTrendChartLegend.Text")
            + (lead.get() == null ? "" : " " + lead.get().getDisplayName())
            + (showJPoint && jPoint.get() != null ? " J+" + jPoint.get().getValue() + " ms" : "") + " [mm]", lead, jPoint));
        getChildren().add(label);
    }

    public ObjectProperty<ISignal> leadProperty()
    {
        return lead;
    }

    public ObjectProperty<EJPoint> jPointProperty()
    {
        return jPoint;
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
