/*
 * Holds the editable state of a date filter as JavaFX properties and turns it into persistence
 * conditions on the entity's startTime field. A search form binds to the properties, and
 * buildConditions then reads dateType to pick one of four shapes: a user-chosen range, a window
 * reaching back some days, a window reaching back some hours and minutes, or the current day.
 * Every bound goes through the two ZonedDateTime helpers. They use the system default zone, a
 * strict greater-than for the lower bound and a strict less-than for the upper one.
 */
package ch.schiller.semaft.activity;

import ch.schiller.persistence.spi.criteria.ComplexDateExpression;
import ch.schiller.persistence.spi.criteria.ConditionGroup;
import ch.schiller.persistence.spi.criteria.Field;
import ch.schiller.persistence.spi.criteria.ICondition;
import ch.schiller.persistence.spi.criteria.SimpleCondition;
import ch.schiller.semaft.settings.search.custom.EDateType;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.HashSet;
import java.util.Set;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;

import javax.annotation.Nullable;

public final class DateSearchModel implements IDateSearchModel {

    private final ObjectProperty<EDateType> dateType = new SimpleObjectProperty<>(null, "dateType");
    private final ObjectProperty<LocalDate> fromDate = new SimpleObjectProperty<>(null, "fromDate");
    private final ObjectProperty<LocalDate> toDate = new SimpleObjectProperty<>(null, "toDate");
    private final ObjectProperty<LocalTime> fromTime = new SimpleObjectProperty<>(null, "fromTime");
    private final ObjectProperty<LocalTime> toTime = new SimpleObjectProperty<>(null, "toTime");
    /**
     * Days and hours start at 1 and minutes at null. clear restores these same values, so the two
     * places must change together.
     */
    private final ObjectProperty<Integer> xDaysBack = new SimpleObjectProperty<>(null, "xDaysBack", 1);
    private final ObjectProperty<Integer> xHoursBack = new SimpleObjectProperty<>(null, "xHoursBack", 1);
    private final ObjectProperty<Integer> xMinutesBack = new SimpleObjectProperty<>(null, "xMinutesBack");
    private final ObjectProperty<LocalDate> today = new SimpleObjectProperty<>(null, "today", LocalDate.now());
    /**
     * Both the constructor and clear put this value into dateType, so a reset returns to the
     * caller's chosen filter kind.
     */
    private final EDateType defaultDateType;
    /**
     * Entity class passed to every Field built below; the conditions always filter its startTime
     * attribute.
     */
    private final Class<?> entityType;

    public DateSearchModel(final Class<?> entityType, final EDateType defaultDateType) {
        this.defaultDateType = defaultDateType;
        this.entityType = entityType;
        dateType.set(defaultDateType);
    }

    @Override
    public void clear() {
        dateType.set(defaultDateType);
        fromDate.set(null);
        toDate.set(null);
        fromTime.set(null);
        toTime.set(null);
        xDaysBack.set(1);
        xHoursBack.set(1);
        xMinutesBack.set(null);
        today.set(LocalDate.now());
    }

    @Override
    public ObjectProperty<EDateType> dateTypeProperty() {
        return dateType;
    }

    @Override
    public ObjectProperty<LocalDate> fromDateProperty() {
        return fromDate;
    }

    @Override
    public ObjectProperty<LocalDate> toDateProperty() {
        return toDate;
    }

    @Override
    public ObjectProperty<LocalTime> fromTimeProperty() {
        return fromTime;
    }

    @Override
    public ObjectProperty<LocalTime> toTimeProperty() {
        return toTime;
    }

    @Override
    public ObjectProperty<Integer> xDaysBackProperty() {
        return xDaysBack;
    }

    @Override
    public ObjectProperty<Integer> xHoursBackProperty() {
        return xHoursBack;
    }

    @Override
    public ObjectProperty<Integer> xMinutesBackProperty() {
        return xMinutesBack;
    }

    @Override
    public ObjectProperty<LocalDate> todayProperty() {
        return today;
    }

    @Override
    public Set<ICondition> buildConditions() {
        Set<ICondition> set = new HashSet<>();
        // Range can yield zero, one or two conditions, and the other listed kinds yield one or
        // none. Any kind not listed adds nothing, so the result is an empty set, meaning no date
        // filter.
        switch (dateType.get()) {
            case Range:
                set.add(buildFromCondition(fromDate.get(), this.fromTime.get()));
                set.add(buildToCondition(toDate.get(), this.toTime.get()));
                break;
            case XHoursBack:
                set.add(buildXHoursBackCondition());
                break;
            case XDaysBack:
                set.add(buildXDaysBackCondition());
                break;
            case Today:
                set.add(buildTodayCondition());
                break;
            default:
                //No filter
                break;
        }
        //remove nulls
        set.remove(null);
        return set;
    }

    @Nullable
    private ICondition buildFromCondition(@Nullable final LocalDate fromDate, @Nullable final LocalTime fromTime) {
        // An open lower end: with no date there is no condition, even if a time is set.
        if (fromDate == null) {
            return null;
        }
        if (fromTime == null) {
            return buildFromCondition(fromDate.atStartOfDay(ZoneId.systemDefault()));
        }
        ZonedDateTime time = fromDate.atTime(fromTime).atZone(ZoneId.systemDefault());
        return buildFromCondition(time);
    }

    private ICondition buildFromCondition(final ZonedDateTime from) {
        final ComplexDateExpression expression = new ComplexDateExpression(from);
        Field<ZonedDateTime> fromField = new Field<>(null, entityType, "startTime");
        return SimpleCondition.greaterThan(fromField, expression);
    }

    @Nullable
    private ICondition buildToCondition(@Nullable final LocalDate toDate, @Nullable final LocalTime toTime) {
        if (toDate == null) {
            return null;
        }
        // Combined with the strict lessThan below, this bound keeps every start time up to the
        // last instant of the to date.
        if (toTime == null) {
            return buildToCondition(toDate.atStartOfDay(ZoneId.systemDefault()).plusDays(1)); //end of this day == beginning of next day
        }
        ZonedDateTime time = toDate.atTime(toTime).atZone(ZoneId.systemDefault());
        return buildToCondition(time);
    }

    private ICondition buildToCondition(final ZonedDateTime toDate) {
        final ComplexDateExpression expression = new ComplexDateExpression(toDate);
        Field<ZonedDateTime> toField = new Field<>(null, entityType, "startTime");
        return SimpleCondition.lessThan(toField, expression);
    }

    @Nullable
    private ICondition buildXDaysBackCondition() {
        if (xDaysBack.get() == null) {
            return null;
        }
        LocalDate to = LocalDate.now();
        // Both ends are whole days. For 1 day back, from is midnight starting yesterday and to is
        // midnight ending today, so two calendar days match.
        LocalDate from = to.minusDays(xDaysBack.get());
        return ConditionGroup.and(buildFromCondition(from, null), buildToCondition(to, null));
    }

    @Nullable
    private ICondition buildXHoursBackCondition() {
        // Hours and minutes add up, and only when both are null is there no filter. For example, 1
        // hour and 30 minutes gives a window from 90 minutes before now up to now.
        if (xHoursBack.get() == null && xMinutesBack.get() == null) {
            return null;
        }
        ZonedDateTime to = ZonedDateTime.now();
        ZonedDateTime from = to;
        if (xHoursBack.get() != null) {
            from = from.minusHours(this.xHoursBack.get());
        }
        if (xMinutesBack.get() != null) {
            from = from.minusMinutes(this.xMinutesBack.get());
        }
        // Unlike the day-based kinds, the upper bound is the current instant, so records starting
        // after the query is built are excluded.
        return ConditionGroup.and(buildFromCondition(from), buildToCondition(to));
    }

    private ICondition buildTodayCondition() {
        // The same day is used for both ends: midnight today to midnight tomorrow, which covers
        // the whole current day whatever the current time.
        LocalDate fromAndTo = LocalDate.now();
        return ConditionGroup.and(buildFromCondition(fromAndTo, null), buildToCondition(fromAndTo, null));
    }

}
