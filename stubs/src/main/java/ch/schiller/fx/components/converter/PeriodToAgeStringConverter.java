package ch.schiller.fx.components.converter;

import java.time.Period;

import javafx.util.StringConverter;

// Stand-in for the missing library type ch.schiller.fx.components.converter.PeriodToAgeStringConverter, written from its callers:
// shows an age in years, below one year in months ("m") or days ("d"); no age shows the given text.
public class PeriodToAgeStringConverter extends StringConverter<Period>
{
    private final String noAgeText;

    public PeriodToAgeStringConverter(String noAgeText)
    {
        this.noAgeText = noAgeText;
    }

    public static String format(Period age)
    {
        if (age == null)
        {
            return null;
        }
        if (age.getYears() > 0)
        {
            return String.valueOf(age.getYears());
        }
        if (age.getMonths() > 0)
        {
            return age.getMonths() + " m";
        }
        return age.getDays() + " d";
    }

    @Override
    public String toString(Period age)
    {
        return age == null ? noAgeText : format(age);
    }

    @Override
    public Period fromString(String text)
    {
        if (text == null || text.trim().isEmpty() || text.equals(noAgeText))
        {
            return null;
        }
        final String trimmed = text.trim();
        if (trimmed.endsWith("m"))
        {
            return Period.ofMonths(Integer.parseInt(trimmed.substring(0, trimmed.length() - 1).trim()));
        }
        if (trimmed.endsWith("d"))
        {
            return Period.ofDays(Integer.parseInt(trimmed.substring(0, trimmed.length() - 1).trim()));
        }
        return Period.ofYears(Integer.parseInt(trimmed));
    }
}
