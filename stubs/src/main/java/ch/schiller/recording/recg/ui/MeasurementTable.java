package ch.schiller.recording.recg.ui;

import ch.schiller.ecg.ELeadConfiguration;
import ch.schiller.ecg.ELeadMeasurement;
import ch.schiller.ecg.ELeadOrder;
import ch.schiller.ecg.data.ISignal;
import ch.schiller.ecg.data.measurement.IImmutableMeasurementSet;
import ch.schiller.ecg.data.measurement.Measurement;

import java.util.List;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyStringWrapper;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;

// Replacement for the missing library type ch.schiller.recording.recg.ui.MeasurementTable, written from its callers:
// the measurements of each lead (amplitudes of P, Q, R, S, T, ST and the Q duration) as a table, one row per lead of
// the lead configuration in the lead order, in microvolts and milliseconds.
public class MeasurementTable extends TableView<ISignal>
{
    public static final List<ELeadMeasurement> LEAD_MEASUREMENTS = List.of(ELeadMeasurement.P_AMPLITUDE,
            ELeadMeasurement.Q_AMPLITUDE, ELeadMeasurement.Q_DURATION, ELeadMeasurement.R_AMPLITUDE, ELeadMeasurement.S_AMPLITUDE,
            ELeadMeasurement.ST_AMPLITUDE, ELeadMeasurement.T_AMPLITUDE);

    private final ObjectProperty<ELeadOrder> leadOrder = new SimpleObjectProperty<>(ELeadOrder.STANDARD);
    private final ObjectProperty<ELeadConfiguration> leadConfig = new SimpleObjectProperty<>();
    private final ObjectProperty<IImmutableMeasurementSet> measurements = new SimpleObjectProperty<>();

    public MeasurementTable()
    {
        getStyleClass().add("measurement-table");
        final TableColumn<ISignal, String> lead = new TableColumn<>();
        lead.setCellValueFactory(cell -> new ReadOnlyStringWrapper(cell.getValue().getDisplayName()));
        getColumns().add(lead);
        for (final ELeadMeasurement leadMeasurement : LEAD_MEASUREMENTS)
        {
            final TableColumn<ISignal, String> column = new TableColumn<>(leadMeasurement.name());
            column.setCellValueFactory(cell -> new ReadOnlyStringWrapper(format(leadMeasurement, cell.getValue())));
            getColumns().add(column);
        }
        setColumnResizePolicy(CONSTRAINED_RESIZE_POLICY);
        measurements.addListener((obs, oldValue, newValue) -> update());
        leadOrder.addListener((obs, oldValue, newValue) -> update());
        leadConfig.addListener((obs, oldValue, newValue) -> update());
    }

    public ObjectProperty<ELeadOrder> leadOrderProperty()
    {
        return leadOrder;
    }

    public ObjectProperty<ELeadConfiguration> leadConfigProperty()
    {
        return leadConfig;
    }

    public ObjectProperty<IImmutableMeasurementSet> measurementsProperty()
    {
        return measurements;
    }

    private void update()
    {
        if (leadConfig.get() == null)
        {
            getItems().clear();
            return;
        }
        getItems().setAll(leadConfig.get().getSignals(leadOrder.get() == null ? ELeadOrder.STANDARD : leadOrder.get()));
        refresh();
    }

    private String format(ELeadMeasurement leadMeasurement, ISignal lead)
    {
        final IImmutableMeasurementSet set = measurements.get();
        final Measurement measurement = set == null ? null : set.get(leadMeasurement.getSignalForLead(lead));
        if (measurement == null)
        {
            return "";
        }
        final double value = measurement.getValueInBaseUnit();
        return leadMeasurement == ELeadMeasurement.Q_DURATION ? String.valueOf(Math.round(value * 1000))
                : String.valueOf(Math.round(value * 1e6));
    }
}
