package ch.schiller.fx.components.converter;

import ch.schiller.settings.regional.ELanguage;

import java.util.Locale;

import javafx.util.StringConverter;

// Stand-in for the missing library type ch.schiller.fx.components.converter.LanguageStringConverter, written from its callers:
// shows each language by its own name (e.g. "Deutsch", "français").
public class LanguageStringConverter extends StringConverter<ELanguage>
{
    @Override
    public String toString(ELanguage language)
    {
        if (language == null)
        {
            return "";
        }
        final Locale locale = language.getLocale();
        final String name = locale.getDisplayLanguage(locale);
        return name.isEmpty() ? language.name() : Character.toUpperCase(name.charAt(0)) + name.substring(1);
    }

    @Override
    public ELanguage fromString(String text)
    {
        for (ELanguage language : ELanguage.values())
        {
            if (toString(language).equals(text))
            {
                return language;
            }
        }
        return null;
    }
}
