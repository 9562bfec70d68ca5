package ch.schiller.services.settings;

// Stand-in for the missing library type ch.schiller.services.settings.XMLSettingsProperty, written from its callers.
public class XMLSettingsProperty<T> {
}
