package ch.schiller.services.settings;

import ch.schiller.settings.model.ISettingKey;

import java.io.IOException;

// Replacement for the missing library type ch.schiller.services.settings.ISettings, written from its callers: a store of
// setting values by key.
public interface ISettings
{
    /** The stored value, or a fresh copy of the key's default if none is stored. */
    <T> T getSetting(ISettingKey<T> settingKey);

    /** Stores the value; null removes the stored value. */
    <T> void setSetting(ISettingKey<T> settingKey, T newValue);

    /** Makes the current user's value of the key the value for all users. */
    <T> void elevate(ISettingKey<T> settingKey);

    /** True if the key's value is the one shared by all users. */
    <T> boolean isGlobal(ISettingKey<T> settingKey);

    void persist() throws IOException;

    void addSettingChangeListener(ISettingChangeListener<Object> listener);

    void removeSettingChangeListener(ISettingChangeListener<Object> listener);
}
