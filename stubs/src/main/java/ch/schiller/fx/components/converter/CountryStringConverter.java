package ch.schiller.fx.components.converter;

import ch.schiller.commons.EnumTranslator;
import ch.schiller.settings.regional.ECountry;
import ch.schiller.settings.regional.ELanguage;

import java.util.Locale;

import javafx.beans.value.ObservableValue;
import javafx.util.StringConverter;

// Stand-in for the missing library type ch.schiller.fx.components.converter.CountryStringConverter, written from its callers:
// shows a country by its name in the currently selected language. The country is matched to an ISO country by its
// English name or its ISO3 code; a country without a match shows its translation.
public class CountryStringConverter extends StringConverter<ECountry>
{
    private final ObservableValue<ELanguage> language;

    public CountryStringConverter(ObservableValue<ELanguage> language)
    {
        this.language = language;
    }

    static Locale findCountryLocale(Enum<?> country)
    {
        final String name = country.name().toUpperCase(Locale.ROOT);
        for (String iso : Locale.getISOCountries())
        {
            final Locale locale = new Locale("", iso);
            final String englishName = locale.getDisplayCountry(Locale.ENGLISH).toUpperCase(Locale.ROOT).replaceAll("[^A-Z]+", "_");
            if (englishName.equals(name) || locale.getISO3Country().equals(name) || iso.equals(name))
            {
                return locale;
            }
        }
        return null;
    }

    @Override
    public String toString(ECountry country)
    {
        if (country == null)
        {
            return "";
        }
        final Locale countryLocale = findCountryLocale(country);
        if (countryLocale == null)
        {
            return EnumTranslator.translate(country);
        }
        final ELanguage selected = language.getValue();
        return countryLocale.getDisplayCountry(selected == null ? Locale.getDefault() : selected.getLocale());
    }

    @Override
    public ECountry fromString(String text)
    {
        for (ECountry country : ECountry.values())
        {
            if (toString(country).equals(text))
            {
                return country;
            }
        }
        return null;
    }
}
