package ch.schiller.commons;

// Replacement for the missing library type ch.schiller.commons.EnumTranslator, written from its callers: translates an
// enum constant through I18N with the key "<EnumSimpleName>.<constant>".
public final class EnumTranslator
{
    private EnumTranslator()
    {
    }

    public static String translate(final Enum<?> value)
    {
        if (value == null)
        {
            return "";
        }
        final Class<?> type = value.getDeclaringClass();
        return I18N.translate(type, type.getSimpleName() + "." + value.name());
    }
}
