package ch.schiller.recording.exercise.acquire;

import ch.schiller.commons.I18N;
import ch.schiller.recording.exercise.analyze.EHRxBPUnit;
import ch.schiller.ui.workflow.ILifecycleComponent;

import java.util.Locale;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.StringBinding;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.ReadOnlyDoubleProperty;
import javafx.beans.property.ReadOnlyDoubleWrapper;
import javafx.scene.control.Label;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;

// Replacement for the missing library type ch.schiller.recording.exercise.acquire.VitalInfoPane, written from its callers:
// the vital values of the running test: heart rate against the target, blood pressure, rate-pressure product, SpO2,
// Borg rating and lactate. The width its value column needs is reported and a minimum can be set, so that the info
// panes line up.
public class VitalInfoPane extends GridPane implements ILifecycleComponent
{
    private final ColumnConstraints rightColumn = new ColumnConstraints();
    private final ReadOnlyDoubleWrapper rightColWidth = new ReadOnlyDoubleWrapper();
    private int rows;

    /** An empty grid, for the other info panes. */
    protected VitalInfoPane()
    {
        getStyleClass().add("exercise-info-grid");
        setHgap(8);
        getColumnConstraints().addAll(new ColumnConstraints(), rightColumn);
    }

    public VitalInfoPane(ExerciseEcgDataController controller)
    {
        this();
        final ExerciseEcgAcquireModel model = controller.getDataModel();
        addRow("VitalInfoPane.HeartRate", Bindings.createStringBinding(() -> text(model.heartRateProperty().get())
            + (model.targetHeartRateProperty().get() == null ? "" : " / " + model.targetHeartRateProperty().get()) + " 1/min",
            model.heartRateProperty(), model.targetHeartRateProperty()));
        addRow("VitalInfoPane.BloodPressure", Bindings.createStringBinding(() -> model.systolicProperty().get() == null ? "---/---"
            : model.systolicProperty().get() + "/" + model.diastolicProperty().get() + " mmHg", model.systolicProperty(),
            model.diastolicProperty()));
        addRow("VitalInfoPane.RatePressureProduct", Bindings.createStringBinding(() ->
        {
            final Integer hr = model.heartRateProperty().get();
            final Integer sys = model.systolicProperty().get();
            final EHRxBPUnit unit = model.hrXbpUnitProperty().get() == null ? EHRxBPUnit.None : model.hrXbpUnitProperty().get();
            return hr == null || sys == null ? "---" : String.format(Locale.ROOT, "%.0f", unit.convert(hr, sys));
        }, model.heartRateProperty(), model.systolicProperty(), model.hrXbpUnitProperty()));
        addRow("VitalInfoPane.SpO2", Bindings.createStringBinding(() -> text(model.spo2Property().get()) + " %", model.spo2Property()));
        addRow("VitalInfoPane.Borg", Bindings.createStringBinding(() -> text(model.borgProperty().get()), model.borgProperty()));
        addRow("VitalInfoPane.Lactate", Bindings.createStringBinding(() -> model.lactateProperty().get() == null ? "---"
            : String.format(Locale.ROOT, "%.1f mmol/l", model.lactateProperty().get()), model.lactateProperty()));
    }

    static String text(Object value)
    {
        return value == null ? "---" : value.toString();
    }

    /** The width the values need. */
    public ReadOnlyDoubleProperty rightColWidthProperty()
    {
        return rightColWidth.getReadOnlyProperty();
    }

    public DoubleProperty rightColMinWidthProperty()
    {
        return rightColumn.minWidthProperty();
    }

    protected Label addRow(String key, StringBinding value)
    {
        final Label name = new Label(I18N.translate(getClass(), key));
        final Label label = new Label();
        label.setId(key.substring(key.lastIndexOf('.') + 1) + "Value");
        label.textProperty().bind(value);
        label.widthProperty().addListener((obs, oldValue, newValue) -> updateWidth());
        addRow(rows++, name, label);
        return label;
    }

    private void updateWidth()
    {
        rightColWidth.set(getChildren().stream().filter(node -> GridPane.getColumnIndex(node) != null && GridPane.getColumnIndex(node) == 1)
            .mapToDouble(node -> node.prefWidth(-1)).max().orElse(0));
    }
}
