package ch.schiller.services.settings;

// Stand-in for the missing library type ch.schiller.services.settings.ISettings, written from its callers.
public interface ISettings {
}
