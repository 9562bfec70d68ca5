package ch.schiller.fx.components.converter;

import ch.schiller.ecg.pdms.model.EDateFormat;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;

import javafx.beans.value.ObservableValue;
import javafx.util.StringConverter;

// Stand-in for the missing library type ch.schiller.fx.components.converter.ZonedAsLocalDateConverter, written from its callers:
// shows the local date of a zoned date and time in the regional date format; a text is read as the start of that day.
public class ZonedAsLocalDateConverter extends StringConverter<ZonedDateTime>
{
    private final ObservableValue<EDateFormat> dateFormat;

    public ZonedAsLocalDateConverter(ObservableValue<EDateFormat> dateFormat)
    {
        this.dateFormat = dateFormat;
    }

    @Override
    public String toString(ZonedDateTime dateTime)
    {
        if (dateTime == null)
        {
            return "";
        }
        return LocalDateTimeConverter.dateFormatter(dateFormat.getValue()).format(dateTime.withZoneSameInstant(ZoneId.systemDefault()));
    }

    @Override
    public ZonedDateTime fromString(String text)
    {
        if (text == null || text.trim().isEmpty())
        {
            return null;
        }
        return LocalDate.parse(text.trim(), LocalDateTimeConverter.dateFormatter(dateFormat.getValue())).atStartOfDay(ZoneId.systemDefault());
    }
}
