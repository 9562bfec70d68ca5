package ch.schiller.services.settings;

import ch.schiller.settings.model.ESettingLevel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

// Replacement for the missing library type ch.schiller.services.settings.EnumSettingsProperty, written from its callers:
// an enum setting restricted to its offered values.
public class EnumSettingsProperty<E extends Enum<E>> extends SettingsPropertyBase<E>
{
    private final Class<E> type;
    private final List<E> settingValues;
    private final boolean byOrdinal;

    @SafeVarargs
    public EnumSettingsProperty(final ESettingLevel level, final Class<?> provider, final String keyName,
            final boolean restart, final Class<E> type, final E defaultValue, final E... settingValues)
    {
        this(level, provider, keyName, restart, type, "Name", defaultValue, settingValues);
    }

    /** The value is stored by the constant's name ("Name") or by its position ("Ordinal"). */
    @SafeVarargs
    public EnumSettingsProperty(final ESettingLevel level, final Class<?> provider, final String keyName,
            final boolean restart, final Class<E> type, final String storedAs, final E defaultValue, final E... settingValues)
    {
        super(level, provider, keyName, restart, defaultValue);
        this.type = type;
        this.byOrdinal = "Ordinal".equalsIgnoreCase(storedAs);
        this.settingValues = Collections.unmodifiableList(Arrays.asList(
                settingValues == null || settingValues.length == 0 ? type.getEnumConstants() : settingValues));
        init();
    }

    public Class<E> getType()
    {
        return type;
    }

    /** The values offered for this setting, as a new list the caller may sort. */
    public List<E> getSettingValues()
    {
        return new ArrayList<>(settingValues);
    }

    @Override
    public String convertToString(final E value)
    {
        if (value == null)
        {
            return null;
        }
        return byOrdinal ? String.valueOf(value.ordinal()) : value.name();
    }

    @Override
    public E convertToObject(final String value)
    {
        if (value == null || value.isBlank())
        {
            return null;
        }
        try
        {
            if (byOrdinal)
            {
                final int ordinal = Integer.parseInt(value.trim());
                final E[] constants = type.getEnumConstants();
                return ordinal >= 0 && ordinal < constants.length ? constants[ordinal] : null;
            }
            return Enum.valueOf(type, value.trim());
        }
        catch (final IllegalArgumentException e)
        {
            return null;
        }
    }
}
