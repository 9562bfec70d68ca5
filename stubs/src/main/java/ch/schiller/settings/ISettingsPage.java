package ch.schiller.settings;

// Stand-in for the missing library type ch.schiller.settings.ISettingsPage, written from its callers.
public interface ISettingsPage {
}
