package ch.schiller.recording.spiro;

import ch.schiller.ecg.data.event.Event;
import ch.schiller.ecg.pdms.model.ESmokingStatus;

import java.util.Locale;
import java.util.Optional;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.StringBinding;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;

// Replacement for the missing library type ch.schiller.recording.spiro.SmokingModel, written from its callers.
// The smoking history entered before a spirometry test; pack years are computed from it.
public class SmokingModel implements ISmokingModel
{
    private final ObjectProperty<ESmokingStatus> smokingStatus = new SimpleObjectProperty<>(this, "smokingStatus");
    private final ObjectProperty<Integer> smokingIntensity = new SimpleObjectProperty<>(this, "smokingIntensity");
    private final ObjectProperty<Double> smokingYears = new SimpleObjectProperty<>(this, "smokingYears");
    private final ObjectProperty<Double> nonSmokingYears = new SimpleObjectProperty<>(this, "nonSmokingYears");
    private final StringBinding packYears = Bindings.createStringBinding(() -> {
        Integer perDay = smokingIntensity.get();
        Double years = smokingYears.get();
        return perDay == null || years == null ? "" : String.format(Locale.ROOT, "%.1f", perDay / 20.0 * years);
    }, smokingIntensity, smokingYears);

    public ObjectProperty<ESmokingStatus> smokingStatusProperty()
    {
        return smokingStatus;
    }

    @Override
    public ObjectProperty<Integer> smokingIntensityProperty()
    {
        return smokingIntensity;
    }

    @Override
    public ObjectProperty<Double> smokingYearsProperty()
    {
        return smokingYears;
    }

    @Override
    public ObjectProperty<Double> nonSmokingYearsProperty()
    {
        return nonSmokingYears;
    }

    @Override
    public StringBinding packYearsBinding()
    {
        return packYears;
    }

    /**
     * The smoking history is kept in the model only; no event of the recording is made from it here.
     */
    @Override
    public Optional<Event> createSmokingEvent()
    {
        return Optional.empty();
    }
}
