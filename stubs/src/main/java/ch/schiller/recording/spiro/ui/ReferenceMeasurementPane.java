package ch.schiller.recording.spiro.ui;

import ch.schiller.ecg.data.ENumericSignal;
import ch.schiller.ecg.data.EUnit;
import ch.schiller.ecg.data.measurement.IImmutableMeasurementSet;
import ch.schiller.ecg.data.measurement.Measurement;
import ch.schiller.recording.spiro.ESpirometryReportType;
import java.util.List;
import javafx.beans.Observable;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;

// Replacement for the missing library type ch.schiller.recording.spiro.ui.ReferenceMeasurementPane, written from its callers.
// The predicted values and lower limits of normal shown beside the recorder charts.
public class ReferenceMeasurementPane extends GridPane
{
    private final ObservableList<ENumericSignal> measurementSignals = FXCollections.observableArrayList();
    private final ObjectProperty<IImmutableMeasurementSet> referenceMeasurements = new SimpleObjectProperty<>(this, "referenceMeasurements");
    private final ObjectProperty<IImmutableMeasurementSet> lowerLimitMeasurements = new SimpleObjectProperty<>(this, "lowerLimitMeasurements");
    private final ObjectProperty<ESpirometryReportType> reportType = new SimpleObjectProperty<>(this, "reportType");
    private final ObjectProperty<EUnit> pefUnit = new SimpleObjectProperty<>(this, "pefUnit");

    public ReferenceMeasurementPane()
    {
        getStyleClass().add("reference-measurement-pane");
        setHgap(10);
        for (Observable o : List.of(measurementSignals, referenceMeasurements, lowerLimitMeasurements, pefUnit)) {
            o.addListener(change -> updateRows());
        }
    }

    // A row per measurement: its name and unit (PEF in the PEF unit), its predicted value and its lower limit of normal.
    private void updateRows()
    {
        getChildren().clear();
        addRow(0, new Label(), new Label("Pred"), new Label("LLN"));
        for (ENumericSignal signal : measurementSignals) {
            EUnit unit = signal == ENumericSignal.SPIRO_PEF && pefUnit.get() != null ? pefUnit.get() : signal.getBaseUnit();
            addRow(getRowCount(), new Label(signal.getDisplayName() + " [" + unit.getAcronym() + "]"),
                   value(referenceMeasurements.get(), signal, unit), value(lowerLimitMeasurements.get(), signal, unit));
        }
    }

    // The value of the signal in the unit, empty where the set has none.
    private static Label value(IImmutableMeasurementSet set, ENumericSignal signal, EUnit unit)
    {
        Measurement measurement = set == null ? null : set.get(signal);
        double perMinute = unit == EUnit.LiterPerMinute && signal.getBaseUnit() == EUnit.LiterPerSecond ? 60 : 1;
        return new Label(measurement == null ? "" : String.format("%.2f", measurement.getValueInBaseUnit() * perMinute));
    }

    public ObjectProperty<IImmutableMeasurementSet> referenceMeasurementsProperty()
    {
        return referenceMeasurements;
    }

    public ObjectProperty<IImmutableMeasurementSet> lowerLimitMeasurementsProperty()
    {
        return lowerLimitMeasurements;
    }

    public ObjectProperty<ESpirometryReportType> reportTypeProperty()
    {
        return reportType;
    }

    public ObjectProperty<EUnit> pefUnitProperty()
    {
        return pefUnit;
    }

    /**
     * The measurements shown, in their order.
     */
    public ObservableList<ENumericSignal> getMeasurementSignals()
    {
        return measurementSignals;
    }
}
