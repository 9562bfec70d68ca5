package ch.schiller.services.settings;

import ch.schiller.settings.model.ESettingLevel;

import java.nio.charset.Charset;

// Replacement for the missing library type ch.schiller.services.settings.CharsetSettingsProperty, written from its callers.
public class CharsetSettingsProperty extends SettingsPropertyBase<Charset>
{
    public CharsetSettingsProperty(final ESettingLevel level, final Class<?> provider, final String keyName,
            final boolean restart, final Charset defaultValue)
    {
        super(level, provider, keyName, restart, defaultValue);
        init();
    }

    @Override
    public String convertToString(final Charset value)
    {
        return value == null ? null : value.name();
    }

    @Override
    public Charset convertToObject(final String value)
    {
        if (value == null || value.isBlank() || !Charset.isSupported(value.trim()))
        {
            return null;
        }
        return Charset.forName(value.trim());
    }
}
