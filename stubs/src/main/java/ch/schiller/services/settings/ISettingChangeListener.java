package ch.schiller.services.settings;

import ch.schiller.settings.model.ISettingKey;

// Replacement for the missing library type ch.schiller.services.settings.ISettingChangeListener, written from its callers.
@FunctionalInterface
public interface ISettingChangeListener<T>
{
    void settingChanged(ISettingKey<T> settingKey, T oldValue, T newValue);
}
