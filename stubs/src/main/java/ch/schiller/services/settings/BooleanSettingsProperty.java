package ch.schiller.services.settings;

import ch.schiller.settings.model.ESettingLevel;

// Replacement for the missing library type ch.schiller.services.settings.BooleanSettingsProperty, written from its callers.
public class BooleanSettingsProperty extends SettingsPropertyBase<Boolean>
{
    public BooleanSettingsProperty(final ESettingLevel level, final Class<?> provider, final String keyName,
            final boolean restart, final Boolean defaultValue)
    {
        super(level, provider, keyName, restart, defaultValue);
        init();
    }

    @Override
    public Boolean convertToObject(final String value)
    {
        return value == null || value.isEmpty() ? null : Boolean.valueOf(value.trim());
    }
}
