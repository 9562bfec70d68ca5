package ch.schiller.settings;

// Stand-in for the missing library type ch.schiller.settings.AbstractSettingsPage, written from its callers.
public class AbstractSettingsPage {
}
