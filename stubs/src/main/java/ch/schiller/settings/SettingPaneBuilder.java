package ch.schiller.settings;

// Stand-in for the missing library type ch.schiller.settings.SettingPaneBuilder, written from its callers.
public class SettingPaneBuilder {
}
