package ch.schiller.fx.components.converter;

import ch.schiller.ecg.pdms.model.EDateFormat;
import ch.schiller.ecg.pdms.model.ETimeFormat;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;

import javafx.beans.value.ObservableValue;
import javafx.util.StringConverter;

// Stand-in for the missing library type ch.schiller.fx.components.converter.ZonedAsLocalDateTimeConverter, written from its callers:
// shows a zoned date and time in the local time zone with the regional formats; a text is read as local time.
public class ZonedAsLocalDateTimeConverter extends StringConverter<ZonedDateTime>
{
    private final boolean withSeconds;
    private final ObservableValue<EDateFormat> dateFormat;
    private final ObservableValue<ETimeFormat> timeFormat;

    public ZonedAsLocalDateTimeConverter(boolean withSeconds, ObservableValue<EDateFormat> dateFormat, ObservableValue<ETimeFormat> timeFormat)
    {
        this.withSeconds = withSeconds;
        this.dateFormat = dateFormat;
        this.timeFormat = timeFormat;
    }

    @Override
    public String toString(ZonedDateTime dateTime)
    {
        if (dateTime == null)
        {
            return "";
        }
        final LocalDateTime local = dateTime.withZoneSameInstant(ZoneId.systemDefault()).toLocalDateTime();
        return LocalDateTimeConverter.format(local, dateFormat.getValue(), timeFormat.getValue(), withSeconds);
    }

    @Override
    public ZonedDateTime fromString(String text)
    {
        final LocalDateTime local = LocalDateTimeConverter.parse(text, dateFormat.getValue(), timeFormat.getValue());
        return local == null ? null : local.atZone(ZoneId.systemDefault());
    }
}
