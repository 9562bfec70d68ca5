package ch.schiller.recording.exercise.ui;

import ch.schiller.commons.I18N;
import ch.schiller.ecg.data.ENumericSignal;
import ch.schiller.ecg.data.ISignal;
import ch.schiller.ecg.data.event.EEventType;
import ch.schiller.ecg.data.event.Event;
import ch.schiller.ecg.data.event.IEventList;
import ch.schiller.ecg.data.event.IMutableEventList;
import ch.schiller.ecg.data.event.StringEvent;
import ch.schiller.ecg.data.measurement.IImmutableMeasurementSet;
import ch.schiller.ecg.data.measurement.Measurement;
import ch.schiller.recording.exercise.analyze.EHRxBPUnit;

import java.util.Locale;

import javafx.beans.InvalidationListener;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;

// Replacement for the missing library type ch.schiller.recording.exercise.ui.ExerciseSummary, written from its callers: the
// results of the test at maximal load (heart rate, blood pressure, rate-pressure product, load and load per kg, METs), its
// duration and the indication; while editable, the reason the test ended can be written, kept as the text of its end
// event.
public class ExerciseSummary extends GridPane
{
    private final boolean showRatePressureProduct;
    private final ObjectProperty<EHRxBPUnit> hrXBpUnit = new SimpleObjectProperty<>(EHRxBPUnit.DivideBy100);
    private final ObjectProperty<IEventList> eventList = new SimpleObjectProperty<>();
    private final ObjectProperty<IImmutableMeasurementSet> measurements = new SimpleObjectProperty<>();
    private final StringProperty indication = new SimpleStringProperty();
    private final ObjectProperty<Integer> weight = new SimpleObjectProperty<>();
    private final TextField endReason = new TextField();
    private boolean updating;

    public ExerciseSummary(boolean showRatePressureProduct)
    {
        this.showRatePressureProduct = showRatePressureProduct;
        getStyleClass().add("exercise-summary");
        setHgap(8);
        endReason.setId("EndReasonField");
        endReason.setEditable(false);
        endReason.textProperty().addListener((obs, oldValue, newValue) -> writeEndReason(newValue));
        final InvalidationListener update = observable -> update();
        hrXBpUnit.addListener(update);
        eventList.addListener(update);
        measurements.addListener(update);
        indication.addListener(update);
        weight.addListener(update);
        update();
    }

    public ObjectProperty<EHRxBPUnit> hrXBpUnitProperty()
    {
        return hrXBpUnit;
    }

    public ObjectProperty<IEventList> eventListProperty()
    {
        return eventList;
    }

    public ObjectProperty<IImmutableMeasurementSet> measurementsProperty()
    {
        return measurements;
    }

    public StringProperty indicationProperty()
    {
        return indication;
    }

    public ObjectProperty<Integer> weightProperty()
    {
        return weight;
    }

    public void setEditable(boolean editable)
    {
        endReason.setEditable(editable);
    }

    private void update()
    {
        updating = true;
        getChildren().clear();
        int row = 0;
        final Integer hr = value(ENumericSignal.HR);
        final Integer sys = value(ENumericSignal.NIBP_SYS);
        final Integer dia = value(ENumericSignal.NIBP_DIA);
        final Integer load = value(ENumericSignal.LOAD);
        final Measurement mets = measurements.get() == null ? null : measurements.get().get(ENumericSignal.METS);
        addRow(row++, label("HeartRate"), new Label(hr == null ? "---" : hr + " 1/min"));
        addRow(row++, label("BloodPressure"), new Label(sys == null || dia == null ? "---/---" : sys + "/" + dia + " mmHg"));
        if (showRatePressureProduct)
        {
            final EHRxBPUnit unit = hrXBpUnit.get() == null ? EHRxBPUnit.None : hrXBpUnit.get();
            addRow(row++, label("RatePressureProduct"), new Label(hr == null || sys == null ? "---"
                : String.format(Locale.ROOT, "%.0f", unit.convert(hr, sys))));
        }
        addRow(row++, label("Load"), new Label(load == null ? "---" : load + " W"
            + (weight.get() == null || weight.get() <= 0 ? "" : String.format(Locale.ROOT, " (%.1f W/kg)", load / (double) weight.get()))));
        addRow(row++, label("Mets"), new Label(mets == null ? "---" : String.format(Locale.ROOT, "%.1f", mets.getValueInBaseUnit())));
        final Event end = endEvent();
        final int seconds = end == null ? 0 : end.getTimestamp() / 1000;
        addRow(row++, label("Duration"), new Label(end == null ? "---" : String.format("%d:%02d", seconds / 60, seconds % 60)));
        addRow(row++, label("Indication"), new Label(indication.get() == null ? "" : indication.get()));
        endReason.setText(end instanceof StringEvent && ((StringEvent) end).getText() != null ? ((StringEvent) end).getText() : "");
        addRow(row, label("EndReason"), endReason);
        updating = false;
    }

    private Label label(String key)
    {
        return new Label(I18N.translate(ExerciseSummary.class, "ExerciseSummary." + key));
    }

    private Integer value(ISignal signal)
    {
        final Measurement measurement = measurements.get() == null ? null : measurements.get().get(signal);
        return measurement == null ? null : (int) Math.round(measurement.getValueInBaseUnit());
    }

    private Event endEvent()
    {
        return eventList.get() == null ? null : eventList.get().getSingleEvent(EEventType.END_RECORD);
    }

    private void writeEndReason(String text)
    {
        final Event end = endEvent();
        if (updating || !endReason.isEditable() || end == null || eventList.isBound())
        {
            return;
        }
        final IMutableEventList events = eventList.get().cloneMutable();
        events.remove(end);
        events.add(new StringEvent(EEventType.END_RECORD, end.getTimestamp(), text == null || text.isBlank() ? null : text));
        updating = true;
        eventList.set(events.cloneImmutable());
        updating = false;
    }
}
