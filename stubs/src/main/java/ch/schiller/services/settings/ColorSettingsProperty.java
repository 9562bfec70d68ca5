package ch.schiller.services.settings;

import ch.schiller.settings.model.ESettingLevel;

import javafx.scene.paint.Color;

// Replacement for the missing library type ch.schiller.services.settings.ColorSettingsProperty, written from its callers.
public class ColorSettingsProperty extends SettingsPropertyBase<Color>
{
    public ColorSettingsProperty(final ESettingLevel level, final Class<?> provider, final String keyName,
            final boolean restart, final Color defaultValue)
    {
        super(level, provider, keyName, restart, defaultValue);
        init();
    }

    @Override
    public Color convertToObject(final String value)
    {
        if (value == null || value.isBlank())
        {
            return null;
        }
        try
        {
            return Color.web(value.trim());
        }
        catch (final IllegalArgumentException e)
        {
            return null;
        }
    }
}
