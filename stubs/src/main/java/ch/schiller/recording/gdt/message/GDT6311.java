package ch.schiller.recording.gdt.message;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.List;
import java.util.Map;

// Replacement for the missing library type ch.schiller.recording.gdt.message.GDT6311, written from its callers: GDT
// record 6311, the request to show the examination of a patient taken at the date (6200) and time (6201) given.
public class GDT6311 extends GDTMessage
{
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HHmmss");

    public GDT6311(String filePath, Map<String, List<String>> fields)
    {
        super(filePath, fields);
    }

    /** The acquisition time in the local zone, or null when the message has no valid date. */
    public ZonedDateTime getAcquisitionDateTime()
    {
        final String date = getField(FIELD_DATE);
        if (date == null)
        {
            return null;
        }
        try
        {
            final String time = getField(FIELD_TIME);
            final LocalTime localTime = time == null ? LocalTime.MIDNIGHT
                    : LocalTime.parse(time.length() == 4 ? time + "00" : time, TIME);
            return ZonedDateTime.of(LocalDate.parse(date, DATE), localTime, ZoneId.systemDefault());
        }
        catch (final DateTimeParseException ex)
        {
            return null;
        }
    }
}
