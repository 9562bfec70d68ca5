package ch.schiller.settings.io;

// Stand-in for the missing library type ch.schiller.settings.io.SettingsSetLocation, written from its callers.
public class SettingsSetLocation {
}
