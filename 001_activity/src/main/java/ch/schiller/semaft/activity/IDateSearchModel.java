/*
 * Contract for a date filter model: JavaFX properties that a search form binds to, clear to reset
 * them, and buildConditions to turn their current values into query conditions.
 */
package ch.schiller.semaft.activity;

import ch.schiller.persistence.spi.criteria.ICondition;
import ch.schiller.semaft.settings.search.custom.EDateType;

import java.time.LocalDate;
import java.time.LocalTime;
import java.util.Set;

import javafx.beans.property.ObjectProperty;

public interface IDateSearchModel {

    void clear();

    ObjectProperty<EDateType> dateTypeProperty();

    ObjectProperty<LocalDate> fromDateProperty();

    ObjectProperty<LocalDate> toDateProperty();

    ObjectProperty<LocalTime> fromTimeProperty();

    ObjectProperty<LocalTime> toTimeProperty();

    ObjectProperty<Integer> xDaysBackProperty();

    ObjectProperty<Integer> xHoursBackProperty();

    ObjectProperty<Integer> xMinutesBackProperty();

    ObjectProperty<LocalDate> todayProperty();

    /**
     * Returns a set that may be empty when the chosen values give no filter.
     */
    Set<ICondition> buildConditions();
}
