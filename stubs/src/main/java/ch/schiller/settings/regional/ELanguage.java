package ch.schiller.settings.regional;

import static ch.schiller.settings.regional.ECountry.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

// Replacement for the missing library type ch.schiller.settings.regional.ELanguage, written from its callers: the
// languages of the user interface, by ISO 639 code, with the countries offered for each.
public enum ELanguage
{
    English("en", USA, CANADA, UNITED_KINGDOM, AUSTRALIA, IRELAND, INDIA, SWITZERLAND),
    German("de", GERMANY, AUSTRIA, SWITZERLAND, BELGIUM),
    French("fr", FRANCE, SWITZERLAND, BELGIUM, CANADA),
    Russian("ru", RUSSIA),
    Chinese("zh", CHINA),
    Italian("it", ITALY, SWITZERLAND),
    Danish("da", DENMARK),
    Dutch("nl", NETHERLANDS, BELGIUM),
    Swedish("sv", SWEDEN, FINLAND),
    Finnish("fi", FINLAND),
    Spanish("es", SPAIN, MEXICO, USA),
    Norwegian("no", NORWAY),
    Slovakian("sk", SLOVAKIA),
    Serbian("sr", SERBIA),
    Portuguese("pt", PORTUGAL, BRAZIL),
    Polish("pl", POLAND),
    Hungarian("hu", HUNGARY),
    Czech("cs", CZECH_REPUBLIC),
    Croatian("hr", CROATIA),
    Romanian("ro", ROMANIA),
    Slovene("sl", SLOVENIA),
    Korean("ko", KOREA);

    private final String language;
    private final List<ECountry> countries;

    ELanguage(final String language, final ECountry... countries)
    {
        this.language = language;
        this.countries = Arrays.asList(countries);
    }

    /** The ISO 639 language code. */
    public String getLanguage()
    {
        return language;
    }

    public Locale getLocale()
    {
        return new Locale(language);
    }

    /** The countries offered with this language, as a new list. */
    public List<ECountry> getCountries()
    {
        return new ArrayList<>(countries);
    }

    /** The language with the ISO code (ignoring case), or null. */
    public static ELanguage fromString(final String code)
    {
        for (final ELanguage value : values())
        {
            if (value.language.equalsIgnoreCase(code == null ? "" : code.trim()))
            {
                return value;
            }
        }
        return null;
    }
}
