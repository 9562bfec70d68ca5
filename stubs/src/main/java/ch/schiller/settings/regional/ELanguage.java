package ch.schiller.settings.regional;

// Stand-in for the missing library type ch.schiller.settings.regional.ELanguage, written from its callers.
public enum ELanguage {
}
