package ch.schiller.settings.regional;

// Stand-in for the missing library type ch.schiller.settings.regional.ECountry, written from its callers.
public enum ECountry {
}
