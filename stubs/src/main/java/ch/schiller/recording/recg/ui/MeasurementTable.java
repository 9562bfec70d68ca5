package ch.schiller.recording.recg.ui;

import ch.schiller.ecg.ELeadConfiguration;
import ch.schiller.ecg.ELeadOrder;
import ch.schiller.ecg.data.ISignal;
import ch.schiller.ecg.data.measurement.IImmutableMeasurementSet;
import ch.schiller.ecg.data.measurement.Measurement;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyStringWrapper;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;

// Replacement for the missing library type ch.schiller.recording.recg.ui.MeasurementTable, written from its callers:
// the measurements of an ECG as a table of name and value with its unit.
public class MeasurementTable extends TableView<Measurement>
{
    private final ObjectProperty<ELeadOrder> leadOrder = new SimpleObjectProperty<>();
    private final ObjectProperty<ELeadConfiguration> leadConfig = new SimpleObjectProperty<>();
    private final ObjectProperty<IImmutableMeasurementSet> measurements = new SimpleObjectProperty<>();

    public MeasurementTable()
    {
        getStyleClass().add("measurement-table");
        final TableColumn<Measurement, String> name = new TableColumn<>("Measurement");
        name.setCellValueFactory(cell -> new ReadOnlyStringWrapper(cell.getValue().getSignal().getDisplayName()));
        final TableColumn<Measurement, String> value = new TableColumn<>("Value");
        value.setCellValueFactory(cell -> new ReadOnlyStringWrapper(format(cell.getValue())));
        getColumns().add(name);
        getColumns().add(value);
        setColumnResizePolicy(CONSTRAINED_RESIZE_POLICY);
        measurements.addListener(o -> update());
        leadOrder.addListener(o -> update());
        leadConfig.addListener(o -> update());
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
        final List<Measurement> rows = new ArrayList<>();
        final IImmutableMeasurementSet set = measurements.get();
        if (set != null)
        {
            for (final Measurement measurement : set)
            {
                rows.add(measurement);
            }
        }
        getItems().setAll(rows);
    }

    private static String format(Measurement measurement)
    {
        final ISignal signal = measurement.getSignal();
        final double value = measurement.getValueInBaseUnit();
        switch (signal.getBaseUnit())
        {
            case Second:
                return Math.round(value * 1000) + " ms";
            case Volt:
                return Math.round(value * 1e6) + " uV";
            default:
                return (value == Math.rint(value) ? String.valueOf((long) value) : String.format("%.1f", value)) + " "
                        + signal.getBaseUnit();
        }
    }
}
