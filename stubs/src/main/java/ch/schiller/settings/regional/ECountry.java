package ch.schiller.settings.regional;

import java.util.Locale;

// Replacement for the missing library type ch.schiller.settings.regional.ECountry, written from its callers: the
// countries offered with the languages, by ISO 3166 code.
public enum ECountry
{
    AUSTRALIA("AU"),
    AUSTRIA("AT"),
    BELGIUM("BE"),
    BRAZIL("BR"),
    CANADA("CA"),
    CHINA("CN"),
    CROATIA("HR"),
    CZECH_REPUBLIC("CZ"),
    DENMARK("DK"),
    FINLAND("FI"),
    FRANCE("FR"),
    GERMANY("DE"),
    HUNGARY("HU"),
    INDIA("IN"),
    IRELAND("IE"),
    ITALY("IT"),
    KOREA("KR"),
    MEXICO("MX"),
    NETHERLANDS("NL"),
    NORWAY("NO"),
    POLAND("PL"),
    PORTUGAL("PT"),
    ROMANIA("RO"),
    RUSSIA("RU"),
    SERBIA("RS"),
    SLOVAKIA("SK"),
    SLOVENIA("SI"),
    SPAIN("ES"),
    SWEDEN("SE"),
    SWITZERLAND("CH"),
    UNITED_KINGDOM("GB"),
    USA("US");

    private final String country;

    ECountry(final String country)
    {
        this.country = country;
    }

    /** The ISO 3166 country code. */
    public String getCountry()
    {
        return country;
    }

    public String getDisplayName(final Locale locale)
    {
        return new Locale("", country).getDisplayCountry(locale);
    }
}
