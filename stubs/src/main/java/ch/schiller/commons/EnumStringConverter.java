package ch.schiller.commons;

import javafx.util.StringConverter;

// Replacement for the missing library type ch.schiller.commons.EnumStringConverter, written from its callers: shows enum
// constants by their translated names and finds them back from those names.
public class EnumStringConverter<T extends Enum<T>> extends StringConverter<T>
{
    private final Class<T> type;

    public EnumStringConverter(final Class<T> type)
    {
        this.type = type;
    }

    @Override
    public String toString(final T value)
    {
        return value == null ? "" : EnumTranslator.translate(value);
    }

    @Override
    public T fromString(final String text)
    {
        for (final T value : type.getEnumConstants())
        {
            if (EnumTranslator.translate(value).equals(text) || value.name().equals(text))
            {
                return value;
            }
        }
        return null;
    }
}
