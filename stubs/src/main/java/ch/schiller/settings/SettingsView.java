package ch.schiller.settings;

// Stand-in for the missing library type ch.schiller.settings.SettingsView, written from its callers.
public class SettingsView {
}
