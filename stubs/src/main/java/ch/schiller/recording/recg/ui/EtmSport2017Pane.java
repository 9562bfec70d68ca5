package ch.schiller.recording.recg.ui;

import ch.schiller.ecg.data.ECalculatedSignal;
import ch.schiller.ecg.data.measurement.IImmutableMeasurementSet;
import ch.schiller.ecg.data.measurement.Measurement;
import ch.schiller.ui.workflow.ILifecycleComponent;

import javafx.beans.value.ChangeListener;
import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;

// Replacement for the missing library type ch.schiller.recording.recg.ui.EtmSport2017Pane, written from its callers:
// the athlete ECG view (criteria of 2017): the measurements the athlete criteria look at. The criteria statements
// themselves come from the native interpretation library, whose stand-in makes none.
public class EtmSport2017Pane extends GridPane implements ILifecycleComponent
{
    private static final ECalculatedSignal[] SHOWN = { ECalculatedSignal.ETM_HR, ECalculatedSignal.PQ, ECalculatedSignal.QRS,
        ECalculatedSignal.QT, ECalculatedSignal.QTC, ECalculatedSignal.AXIS_QRS };

    private final IRestingEcgModel model;
    private final ChangeListener<IImmutableMeasurementSet> listener = (obs, oldValue, newValue) -> update();

    public EtmSport2017Pane(IRestingEcgModel model)
    {
        this.model = model;
        getStyleClass().add("etm-sport-pane");
        setHgap(10);
        setVgap(4);
    }

    @Override
    public void onResume()
    {
        model.measurementsProperty().addListener(listener);
        update();
    }

    @Override
    public void onPause()
    {
        model.measurementsProperty().removeListener(listener);
    }

    private void update()
    {
        getChildren().clear();
        final IImmutableMeasurementSet measurements = model.measurementsProperty().get();
        int row = 0;
        for (final ECalculatedSignal signal : SHOWN)
        {
            final Measurement measurement = measurements == null ? null : measurements.get(signal);
            addRow(row++, new Label(signal.getDisplayName()),
                    new Label(measurement == null ? "--" : String.valueOf(measurement.getValue())));
        }
    }
}
