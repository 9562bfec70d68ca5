package ch.schiller.recording.spiro;

import ch.schiller.ecg.data.event.Event;

import java.util.Optional;

import javafx.beans.binding.StringBinding;
import javafx.beans.property.ObjectProperty;

// Replacement for the missing library type ch.schiller.recording.spiro.ISmokingModel, written from its callers.
// The smoking history of a spirometry patient: cigarettes per day, years smoked and since stopping.
public interface ISmokingModel
{
    ObjectProperty<Integer> smokingIntensityProperty();

    ObjectProperty<Double> smokingYearsProperty();

    ObjectProperty<Double> nonSmokingYearsProperty();

    /**
     * Pack years: packs of 20 cigarettes per day times years smoked.
     */
    StringBinding packYearsBinding();

    /**
     * @return the smoking history as an event of the recording, if there is one to record
     */
    Optional<Event> createSmokingEvent();
}
