package ch.schiller.settings.model;

// Stand-in for the missing library type ch.schiller.settings.model.ISettingKey, written from its callers.
public interface ISettingKey<T> {
}
