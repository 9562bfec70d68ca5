package ch.schiller.recording.spiro.ui;

import ch.schiller.ecg.data.ENumericSignal;
import ch.schiller.ecg.data.EUnit;
import ch.schiller.ecg.data.measurement.IImmutableMeasurementSet;
import ch.schiller.recording.spiro.ESpirometryReportType;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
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
