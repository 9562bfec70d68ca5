package ch.schiller.fx.components.converter;

import ch.schiller.ecg.pdms.model.EDateFormat;
import ch.schiller.ecg.pdms.model.ETimeFormat;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;

import javafx.beans.value.ObservableValue;
import javafx.util.StringConverter;

// Stand-in for the missing library type ch.schiller.fx.components.converter.LocalDateTimeConverter, written from its callers:
// converts a date and time with the regional date and time formats, with or without seconds.
public class LocalDateTimeConverter extends StringConverter<LocalDateTime>
{
    private final boolean withSeconds;
    private final ObservableValue<EDateFormat> dateFormat;
    private final ObservableValue<ETimeFormat> timeFormat;

    public LocalDateTimeConverter(boolean withSeconds, ObservableValue<EDateFormat> dateFormat, ObservableValue<ETimeFormat> timeFormat)
    {
        this.withSeconds = withSeconds;
        this.dateFormat = dateFormat;
        this.timeFormat = timeFormat;
    }

    public static DateTimeFormatter dateFormatter(EDateFormat format)
    {
        return format == null ? DateTimeFormatter.ISO_LOCAL_DATE : format.getFormatter();
    }

    public static DateTimeFormatter timeFormatter(ETimeFormat format, boolean withSeconds)
    {
        if (format == null)
        {
            return DateTimeFormatter.ofPattern(withSeconds ? "HH:mm:ss" : "HH:mm");
        }
        return withSeconds ? format.getFormatterWithSeconds() : format.getFormatterWithoutSeconds();
    }

    // Date and time joined by a space, in the given formats.
    public static String format(LocalDateTime dateTime, EDateFormat dateFormat, ETimeFormat timeFormat, boolean withSeconds)
    {
        if (dateTime == null)
        {
            return "";
        }
        return dateFormatter(dateFormat).format(dateTime) + " " + timeFormatter(timeFormat, withSeconds).format(dateTime);
    }

    // Reads a text written by format; the seconds may be left out. Returns null for an empty text.
    public static LocalDateTime parse(String text, EDateFormat dateFormat, ETimeFormat timeFormat)
    {
        if (text == null || text.trim().isEmpty())
        {
            return null;
        }
        final String trimmed = text.trim();
        final int split = trimmed.lastIndexOf(' ');
        if (split < 0)
        {
            throw new DateTimeParseException("Date and time expected", text, 0);
        }
        final java.time.LocalDate date = java.time.LocalDate.parse(trimmed.substring(0, split).trim(), dateFormatter(dateFormat));
        final String time = trimmed.substring(split + 1);
        try
        {
            return date.atTime(java.time.LocalTime.parse(time, timeFormatter(timeFormat, true)));
        }
        catch (DateTimeParseException ex)
        {
            return date.atTime(java.time.LocalTime.parse(time, timeFormatter(timeFormat, false)));
        }
    }

    @Override
    public String toString(LocalDateTime dateTime)
    {
        return format(dateTime, dateFormat.getValue(), timeFormat.getValue(), withSeconds);
    }

    @Override
    public LocalDateTime fromString(String text)
    {
        return parse(text, dateFormat.getValue(), timeFormat.getValue());
    }
}
