package ch.schiller.services.settings;

import ch.schiller.settings.model.ISettingKey;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Objects;
import java.util.Properties;

// Replacement for the missing library type ch.schiller.services.settings.BootstrapSettings, written from its callers:
// the BOOTSTRAP-level settings, kept in a properties file (bootstrapsettings.properties in the config folder).
public class BootstrapSettings extends AbstractSettings
{
    private final Path file;
    private final Properties properties = new Properties();

    public BootstrapSettings(final Path file) throws IOException
    {
        this.file = file;
        if (Files.exists(file))
        {
            try (InputStream in = Files.newInputStream(file))
            {
                properties.load(in);
            }
        }
    }

    @Override
    public synchronized <T> T getSetting(final ISettingKey<T> settingKey)
    {
        final String text = properties.getProperty(settingKey.getKeyName());
        // nothing stored: a fresh copy of the key's default, the value the setting shows
        return settingKey.convertToObject(text == null ? settingKey.convertToString(settingKey.getDefaultValue()) : text);
    }

    @Override
    public <T> void setSetting(final ISettingKey<T> settingKey, final T newValue)
    {
        final T oldValue;
        synchronized (this)
        {
            oldValue = getSetting(settingKey);
            final String text = newValue == null ? null : settingKey.convertToString(newValue);
            if (text == null)
            {
                properties.remove(settingKey.getKeyName());
            }
            else
            {
                properties.setProperty(settingKey.getKeyName(), text);
            }
        }
        if (!Objects.equals(oldValue, newValue))
        {
            fireSettingUpdate(settingKey, oldValue, newValue);
        }
    }

    /** Bootstrap settings belong to this installation; there is no user level to elevate from. */
    @Override
    public <T> void elevate(final ISettingKey<T> settingKey)
    {
        // nothing to elevate
    }

    @Override
    public <T> boolean isGlobal(final ISettingKey<T> settingKey)
    {
        return false;
    }

    @Override
    public synchronized void persist() throws IOException
    {
        if (file.getParent() != null)
        {
            Files.createDirectories(file.getParent());
        }
        try (OutputStream out = Files.newOutputStream(file))
        {
            properties.store(out, "bootstrap settings");
        }
    }
}
