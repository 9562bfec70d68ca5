package ch.schiller.settings;

// Stand-in for the missing library type ch.schiller.settings.SettingsModel, written from its callers.
public class SettingsModel {
}
