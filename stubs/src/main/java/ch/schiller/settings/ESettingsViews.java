package ch.schiller.settings;

// Stand-in for the missing library type ch.schiller.settings.ESettingsViews, written from its callers.
public enum ESettingsViews {
}
