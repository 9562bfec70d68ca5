package ch.schiller.fx.components.converter;

import java.time.Duration;

import javafx.util.StringConverter;

// Stand-in for the missing library type ch.schiller.fx.components.converter.DurationConverter, written from its callers:
// shows a duration as H:mm:ss (or m:ss below one hour) and reads such a text back.
public class DurationConverter extends StringConverter<Duration>
{
    @Override
    public String toString(Duration duration)
    {
        if (duration == null)
        {
            return "";
        }
        final long seconds = Math.abs(duration.getSeconds());
        final String sign = duration.isNegative() ? "-" : "";
        if (seconds >= 3600)
        {
            return String.format("%s%d:%02d:%02d", sign, seconds / 3600, (seconds / 60) % 60, seconds % 60);
        }
        return String.format("%s%d:%02d", sign, seconds / 60, seconds % 60);
    }

    @Override
    public Duration fromString(String text)
    {
        if (text == null || text.trim().isEmpty())
        {
            return null;
        }
        final String trimmed = text.trim();
        final boolean negative = trimmed.startsWith("-");
        long seconds = 0;
        for (String part : (negative ? trimmed.substring(1) : trimmed).split(":"))
        {
            seconds = seconds * 60 + Long.parseLong(part.trim());
        }
        return Duration.ofSeconds(negative ? -seconds : seconds);
    }
}
