package ch.schiller.settings.model;

// Stand-in for the missing library type ch.schiller.settings.model.ISettingKeyProvider, written from its callers.
public interface ISettingKeyProvider {
}
