package ch.schiller.ecg.pdms.model;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

// Stand-in for the missing library type ch.schiller.ecg.pdms.model.EDateFormat, written from its callers.
public enum EDateFormat
{
    Format1("dd.MM.yyyy"), Format2("MM/dd/yyyy"), Format3("yyyy-MM-dd");

    private final String layout;

    EDateFormat(final String layout)
    {
        this.layout = layout;
    }

    public String getRepresentationLayout()
    {
        return layout;
    }

    public DateTimeFormatter getFormatter()
    {
        return DateTimeFormatter.ofPattern(layout);
    }

    public String formatLocalDate(final LocalDate date)
    {
        return date == null ? "" : date.format(getFormatter());
    }
}
