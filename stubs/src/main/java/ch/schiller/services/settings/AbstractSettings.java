package ch.schiller.services.settings;

import ch.schiller.settings.model.ISettingKey;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

// Replacement for the missing library type ch.schiller.services.settings.AbstractSettings, written from its callers:
// the listener handling shared by the settings stores.
public abstract class AbstractSettings implements ISettings
{
    private final List<ISettingChangeListener<Object>> listeners = new CopyOnWriteArrayList<>();

    @Override
    public void addSettingChangeListener(final ISettingChangeListener<Object> listener)
    {
        listeners.add(listener);
    }

    @Override
    public void removeSettingChangeListener(final ISettingChangeListener<Object> listener)
    {
        listeners.remove(listener);
    }

    @SuppressWarnings("unchecked")
    protected <T> void fireSettingUpdate(final ISettingKey<T> settingKey, final T oldValue, final T newValue)
    {
        for (final ISettingChangeListener<Object> listener : listeners)
        {
            listener.settingChanged((ISettingKey<Object>) settingKey, oldValue, newValue);
        }
    }
}
