package ch.schiller.settings;

// Stand-in for the missing library type ch.schiller.settings.ISettingsPageProvider, written from its callers.
public interface ISettingsPageProvider {
}
