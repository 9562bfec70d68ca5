package ch.schiller.ecg.pdms.model;

import java.time.format.DateTimeFormatter;

// Stand-in for the missing library type ch.schiller.ecg.pdms.model.ETimeFormat, written from its callers.
public enum ETimeFormat
{
    Format1("HH:mm"), Format2("hh:mm a");

    private final String layout;

    ETimeFormat(final String layout)
    {
        this.layout = layout;
    }

    public String getLayoutWithSeconds()
    {
        return layout.replace("mm", "mm:ss");
    }

    public DateTimeFormatter getFormatterWithSeconds()
    {
        return DateTimeFormatter.ofPattern(getLayoutWithSeconds());
    }

    public DateTimeFormatter getFormatterWithoutSeconds()
    {
        return DateTimeFormatter.ofPattern(layout);
    }
}
