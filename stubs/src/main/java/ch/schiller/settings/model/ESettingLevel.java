package ch.schiller.settings.model;

// Stand-in for the missing library type ch.schiller.settings.model.ESettingLevel, written from its callers.
public enum ESettingLevel {
}
