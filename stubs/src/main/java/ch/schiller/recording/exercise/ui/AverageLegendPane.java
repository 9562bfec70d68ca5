package ch.schiller.recording.exercise.ui;

import ch.schiller.commons.EnumTranslator;
import ch.schiller.ecg.pdms.model.EJPoint;
import ch.schiller.ui.settings.EWaveWidgetAmplitude;
import ch.schiller.ui.settings.EWaveWidgetSpeed;

import javafx.beans.binding.Bindings;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.layout.StackPane;

// Replacement for the missing library type ch.schiller.recording.exercise.ui.AverageLegendPane, written from its callers: the
// scale of the average beats (amplitude, speed) and the J point of the ST measurements, shown in a corner.
public class AverageLegendPane extends StackPane
{
    private final ObjectProperty<EWaveWidgetAmplitude> amplitude = new SimpleObjectProperty<>();
    private final ObjectProperty<EWaveWidgetSpeed> speed = new SimpleObjectProperty<>();
    private final ObjectProperty<EJPoint> jPoint = new SimpleObjectProperty<>();

    public AverageLegendPane()
    {
        final Label legend = new Label();
        legend.setId("AverageLegend");
        legend.getStyleClass().add("average-legend");
        legend.textProperty().bind(Bindings.createStringBinding(() -> String.join("   ",
            amplitude.get() == null ? "" : EnumTranslator.translate(amplitude.get()),
            speed.get() == null ? "" : EnumTranslator.translate(speed.get()),
            jPoint.get() == null ? "" : "J+" + jPoint.get().getValue() + " ms"), amplitude, speed, jPoint));
        StackPane.setAlignment(legend, Pos.BOTTOM_LEFT);
        setPickOnBounds(false);
        setMouseTransparent(true);
        getChildren().add(legend);
    }

    public ObjectProperty<EWaveWidgetAmplitude> amplitudeProperty()
    {
        return amplitude;
    }

    public ObjectProperty<EWaveWidgetSpeed> speedProperty()
    {
        return speed;
    }

    public ObjectProperty<EJPoint> jPointProperty()
    {
        return jPoint;
    }
}
