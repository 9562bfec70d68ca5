package ch.schiller.fx.components.cellrenderer;

import ch.schiller.ecg.pdms.model.EDateFormat;
import ch.schiller.ecg.pdms.model.ETimeFormat;
import ch.schiller.fx.components.converter.LocalDateTimeConverter;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.temporal.TemporalAccessor;

import javafx.beans.value.ObservableValue;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.util.Callback;

// Stand-in for the missing library type ch.schiller.fx.components.cellrenderer.DateTimeCellRenderer, written from its callers:
// shows a date and time in the local time zone with the regional formats, with or without seconds.
public class DateTimeCellRenderer<S> implements Callback<TableColumn<S, TemporalAccessor>, TableCell<S, TemporalAccessor>>
{
    private final boolean withSeconds;
    private final ObservableValue<EDateFormat> dateFormat;
    private final ObservableValue<ETimeFormat> timeFormat;

    public DateTimeCellRenderer(boolean withSeconds, ObservableValue<EDateFormat> dateFormat, ObservableValue<ETimeFormat> timeFormat)
    {
        this.withSeconds = withSeconds;
        this.dateFormat = dateFormat;
        this.timeFormat = timeFormat;
    }

    static LocalDateTime toLocal(TemporalAccessor value)
    {
        if (value instanceof ZonedDateTime)
        {
            return ((ZonedDateTime) value).withZoneSameInstant(ZoneId.systemDefault()).toLocalDateTime();
        }
        if (value instanceof Instant)
        {
            return LocalDateTime.ofInstant((Instant) value, ZoneId.systemDefault());
        }
        return LocalDateTime.from(value);
    }

    @Override
    public TableCell<S, TemporalAccessor> call(TableColumn<S, TemporalAccessor> column)
    {
        return new TableCell<S, TemporalAccessor>()
        {
            @Override
            protected void updateItem(TemporalAccessor item, boolean empty)
            {
                super.updateItem(item, empty);
                setText(empty || item == null ? null
                        : LocalDateTimeConverter.format(toLocal(item), dateFormat.getValue(), timeFormat.getValue(), withSeconds));
            }
        };
    }
}
