package ch.schiller.services.settings;

import ch.schiller.commons.I18N;
import ch.schiller.settings.model.ESettingLevel;
import ch.schiller.settings.model.ISettingKey;

import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.ReadOnlyBooleanWrapper;
import javafx.beans.property.SimpleObjectProperty;

import org.slf4j.LoggerFactory;

// Replacement for the missing library type ch.schiller.services.settings.SettingsPropertyBase, written from its callers:
// an observable setting whose value is written to and read from the registered ISettings store; null means the default.
public abstract class SettingsPropertyBase<T> extends SimpleObjectProperty<T> implements ISettingKey<T>
{
    private final ESettingLevel level;
    private final Class<?> provider;
    private final String keyName;
    private final boolean restart;
    private final T defaultValue;
    private final ReadOnlyBooleanWrapper global = new ReadOnlyBooleanWrapper(this, "global");

    protected SettingsPropertyBase(final ESettingLevel level, final Class<?> provider, final String keyName,
            final boolean restart, final T defaultValue)
    {
        super(null, keyName, defaultValue);
        this.level = level;
        this.provider = provider;
        this.keyName = keyName;
        this.restart = restart;
        this.defaultValue = defaultValue;
    }

    /** Registers the property; subclasses call it at the end of their constructor. */
    protected final void init()
    {
        SettingsProperties.register(this);
    }

    @Override
    public void set(final T value)
    {
        final ISettings settings = SettingsProperties.getSettingsImplementation();
        if (settings != null)
        {
            try
            {
                settings.setSetting(this, value);
            }
            catch (final IllegalStateException e)
            {
                LoggerFactory.getLogger(SettingsPropertyBase.class).warn("Setting {} kept in memory only: {}", keyName, e.getMessage());
            }
        }
        super.set(value == null ? defaultValue : value);
    }

    /** Reads the value again from the settings store. */
    void refresh()
    {
        final ISettings settings = SettingsProperties.getSettingsImplementation();
        if (settings == null)
        {
            return;
        }
        final T stored = settings.getSetting(this);
        super.set(stored == null ? defaultValue : stored);
        global.set(settings.isGlobal(this));
    }

    @Override
    public String getKeyName()
    {
        return keyName;
    }

    @Override
    public ESettingLevel getLevel()
    {
        return level;
    }

    @Override
    public T getDefaultValue()
    {
        return defaultValue;
    }

    @Override
    public boolean needsRestart()
    {
        return restart;
    }

    @Override
    public boolean supportsGlobalLevel()
    {
        return level == ESettingLevel.USER;
    }

    public ReadOnlyBooleanProperty globalProperty()
    {
        return global.getReadOnlyProperty();
    }

    public Class<?> getProvider()
    {
        return provider;
    }

    public String getDisplayName()
    {
        return I18N.translate(provider, keyName);
    }

    @Override
    public String convertToString(final T value)
    {
        return value == null ? null : value.toString();
    }

    @Override
    public String toString()
    {
        return keyName + "=" + get();
    }
}
