package ch.schiller.recording.spiro;

import ch.schiller.ecg.data.event.Event;
import ch.schiller.ecg.pdms.model.ESmokingStatus;
import ch.schiller.ecg.pdms.model.event.spirometry.SpirometrySmokingEvent;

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
     * The smoking history as an event of the recording: for a smoker or former smoker, with the years since
     * stopping for a former smoker only.
     */
    @Override
    public Optional<Event> createSmokingEvent()
    {
        ESmokingStatus status = smokingStatus.get();
        if (status != ESmokingStatus.Smoker && status != ESmokingStatus.FormerSmoker) {
            return Optional.empty();
        }
        return Optional.of(new SpirometrySmokingEvent(0, smokingIntensity.get(), smokingYears.get(),
                status == ESmokingStatus.FormerSmoker ? nonSmokingYears.get() : null));
    }
}
