package ch.schiller.services.settings;

import ch.schiller.settings.model.ESettingLevel;

// Replacement for the missing library type ch.schiller.services.settings.IntegerSettingsProperty, written from its
// callers: an integer setting kept within its limits.
public class IntegerSettingsProperty extends SettingsPropertyBase<Integer>
{
    private final int minValue;
    private final int maxValue;

    public IntegerSettingsProperty(final ESettingLevel level, final Class<?> provider, final String keyName,
            final boolean restart, final Integer defaultValue, final int minValue, final int maxValue)
    {
        super(level, provider, keyName, restart, defaultValue);
        this.minValue = minValue;
        this.maxValue = maxValue;
        init();
    }

    public int getMinValue()
    {
        return minValue;
    }

    public int getMaxValue()
    {
        return maxValue;
    }

    @Override
    public void set(final Integer value)
    {
        super.set(value == null ? null : Math.max(minValue, Math.min(maxValue, value)));
    }

    @Override
    public Integer convertToObject(final String value)
    {
        if (value == null || value.isBlank())
        {
            return null;
        }
        try
        {
            return Integer.valueOf(value.trim());
        }
        catch (final NumberFormatException e)
        {
            return null;
        }
    }
}
