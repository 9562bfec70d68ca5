package ch.schiller.fx.components.converter;

import ch.schiller.ecg.pdms.model.EDateFormat;

import java.time.LocalDate;
import java.time.format.DateTimeParseException;

import javafx.beans.value.ObservableValue;
import javafx.util.StringConverter;

// Stand-in for the missing library type ch.schiller.fx.components.converter.LocalDateConverter, written from its callers:
// converts a date with the regional date format. Dates after today are refused unless allowFuture; a text that is
// no date (or a refused date) gives null when nullOnInvalid, otherwise a DateTimeParseException.
public class LocalDateConverter extends StringConverter<LocalDate>
{
    private final ObservableValue<EDateFormat> dateFormat;
    private final boolean allowFuture;
    private final boolean nullOnInvalid;

    public LocalDateConverter(ObservableValue<EDateFormat> dateFormat, boolean allowFuture, boolean nullOnInvalid)
    {
        this.dateFormat = dateFormat;
        this.allowFuture = allowFuture;
        this.nullOnInvalid = nullOnInvalid;
    }

    @Override
    public String toString(LocalDate date)
    {
        return date == null ? "" : LocalDateTimeConverter.dateFormatter(dateFormat.getValue()).format(date);
    }

    @Override
    public LocalDate fromString(String text)
    {
        if (text == null || text.trim().isEmpty())
        {
            return null;
        }
        try
        {
            final LocalDate date = LocalDate.parse(text.trim(), LocalDateTimeConverter.dateFormatter(dateFormat.getValue()));
            if (!allowFuture && date.isAfter(LocalDate.now()))
            {
                throw new DateTimeParseException("Date in the future", text, 0);
            }
            return date;
        }
        catch (DateTimeParseException ex)
        {
            if (nullOnInvalid)
            {
                return null;
            }
            throw ex;
        }
    }
}
