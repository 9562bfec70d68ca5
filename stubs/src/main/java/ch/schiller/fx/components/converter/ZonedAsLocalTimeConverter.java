package ch.schiller.fx.components.converter;

import ch.schiller.ecg.pdms.model.ETimeFormat;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;

import javafx.beans.value.ObservableValue;
import javafx.util.StringConverter;

// Stand-in for the missing library type ch.schiller.fx.components.converter.ZonedAsLocalTimeConverter, written from its callers:
// shows the local time of a zoned date and time in the regional time format; a text is read as a time of today.
public class ZonedAsLocalTimeConverter extends StringConverter<ZonedDateTime>
{
    private final boolean withSeconds;
    private final ObservableValue<ETimeFormat> timeFormat;

    public ZonedAsLocalTimeConverter(boolean withSeconds, ObservableValue<ETimeFormat> timeFormat)
    {
        this.withSeconds = withSeconds;
        this.timeFormat = timeFormat;
    }

    @Override
    public String toString(ZonedDateTime dateTime)
    {
        if (dateTime == null)
        {
            return "";
        }
        return LocalDateTimeConverter.timeFormatter(timeFormat.getValue(), withSeconds).format(dateTime.withZoneSameInstant(ZoneId.systemDefault()));
    }

    @Override
    public ZonedDateTime fromString(String text)
    {
        if (text == null || text.trim().isEmpty())
        {
            return null;
        }
        final LocalTime time = LocalTime.parse(text.trim(), LocalDateTimeConverter.timeFormatter(timeFormat.getValue(), withSeconds));
        return LocalDate.now().atTime(time).atZone(ZoneId.systemDefault());
    }
}
