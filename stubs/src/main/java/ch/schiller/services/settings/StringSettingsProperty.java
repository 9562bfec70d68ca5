package ch.schiller.services.settings;

import ch.schiller.settings.model.ESettingLevel;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanBinding;

// Replacement for the missing library type ch.schiller.services.settings.StringSettingsProperty, written from its
// callers: a text setting cut to its maximum length (a negative length means no limit).
public class StringSettingsProperty extends SettingsPropertyBase<String>
{
    private final int maxLength;

    public StringSettingsProperty(final ESettingLevel level, final Class<?> provider, final String keyName,
            final boolean restart, final String defaultValue, final int maxLength)
    {
        // without a default an unset text is empty, as the callers take it
        super(level, provider, keyName, restart, defaultValue == null ? "" : defaultValue);
        this.maxLength = maxLength;
        init();
    }

    public int getMaxLength()
    {
        return maxLength;
    }

    @Override
    public void set(final String value)
    {
        super.set(value != null && maxLength >= 0 && value.length() > maxLength ? value.substring(0, maxLength) : value);
    }

    /** True while the value is null or empty. */
    public BooleanBinding isEmpty()
    {
        return Bindings.createBooleanBinding(() -> get() == null || get().isEmpty(), this);
    }

    public BooleanBinding isNotEmpty()
    {
        return isEmpty().not();
    }

    @Override
    public String convertToObject(final String value)
    {
        return value;
    }
}
