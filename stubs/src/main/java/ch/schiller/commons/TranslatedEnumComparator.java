package ch.schiller.commons;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

// Replacement for the missing library type ch.schiller.commons.TranslatedEnumComparator, written from its callers:
// orders enum constants by their translated names, alphabetically for the locale.
public class TranslatedEnumComparator<T extends Enum<?>> implements Comparator<T>
{
    private final Collator collator;

    public TranslatedEnumComparator()
    {
        this(Locale.getDefault());
    }

    public TranslatedEnumComparator(final Locale locale)
    {
        this.collator = Collator.getInstance(locale);
    }

    @Override
    public int compare(final T first, final T second)
    {
        return collator.compare(EnumTranslator.translate(first), EnumTranslator.translate(second));
    }
}
