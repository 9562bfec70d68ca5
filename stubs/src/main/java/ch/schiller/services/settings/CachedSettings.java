package ch.schiller.services.settings;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.persistence.spi.ISettingsService;
import ch.schiller.security.simple.ISecuritySubject;
import ch.schiller.security.simple.SecurityAdapter;
import ch.schiller.security.simple.data.AuthenticationInfo;
import ch.schiller.settings.model.ESettingLevel;
import ch.schiller.settings.model.ISettingKey;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import javafx.beans.property.ReadOnlyObjectProperty;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

// Replacement for the missing library type ch.schiller.services.settings.CachedSettings, written from its callers: the
// DEVICE, GLOBAL and USER level values held in memory, loaded from and written to the settings service by scope
// ("global", "device:<device id>", "user:<user name>"). A user's value overrides the global one until it is elevated.
public class CachedSettings extends AbstractSettings
{
    /** The scope-wise store a settings service offers to this cache (the same operations as ISettingsService). */
    public interface ISettingStore
    {
        /** All values stored for the scope, by key name. */
        Map<String, String> loadSettings(String scope);

        /** Replaces all values stored for the scope. */
        void storeSettings(String scope, Map<String, String> values);
    }

    static final String GLOBAL_SCOPE = "global";
    /** The user values changed while nobody is logged in; kept in memory only. */
    static final String ANONYMOUS_USER_SCOPE = "user:";
    private static final Logger LOG = LoggerFactory.getLogger(CachedSettings.class);

    private final Map<String, Map<String, String>> scopes = new HashMap<>();
    private final Set<String> dirtyScopes = new HashSet<>();
    private ISettingsService service;
    private ReadOnlyObjectProperty<String> deviceIdProperty;

    public CachedSettings()
    {
        // Told of logins and logouts through ServiceLookup, so that the user's values follow the logged-in user.
        ServiceLookup.add(new SecurityAdapter()
        {
            @Override
            public void onSuccess(final AuthenticationInfo info)
            {
                synchronized (CachedSettings.this)
                {
                    scopes.remove(ANONYMOUS_USER_SCOPE);
                }
                reloadScope("user:" + info.getPrincipal());
            }

            @Override
            public void onLogout(final String principal)
            {
                userLoggedOut("user:" + principal);
            }
        });
    }

    public synchronized void setService(final ISettingsService service)
    {
        this.service = service;
        final Set<String> loaded = new HashSet<>(scopes.keySet());
        loaded.add(GLOBAL_SCOPE);
        for (final String scope : loaded)
        {
            reloadScope(scope);
        }
    }

    public void setDeviceIdProperty(final ReadOnlyObjectProperty<String> deviceIdProperty)
    {
        this.deviceIdProperty = deviceIdProperty;
        deviceIdProperty.addListener((obs, oldValue, newValue) -> reloadScope("device:" + newValue));
    }

    private String deviceScope()
    {
        return "device:" + (deviceIdProperty == null ? null : deviceIdProperty.get());
    }

    private String userScope()
    {
        final ISecuritySubject subject = ServiceLookup.lookup(ISecuritySubject.class);
        return subject == null || subject.getPrincipal() == null ? ANONYMOUS_USER_SCOPE : "user:" + subject.getPrincipal();
    }

    private synchronized Map<String, String> scope(final String name)
    {
        Map<String, String> values = scopes.get(name);
        if (values == null)
        {
            values = new HashMap<>();
            if (service != null && !name.equals(ANONYMOUS_USER_SCOPE))
            {
                values.putAll(service.loadSettings(name));
            }
            scopes.put(name, values);
        }
        return values;
    }

    /** Loads a scope again from the service and tells listeners of every key whose text changed. */
    private void reloadScope(final String name)
    {
        final Map<String, String> before;
        final Map<String, String> after;
        synchronized (this)
        {
            before = scopes.remove(name);
            dirtyScopes.remove(name);
            after = scope(name);
        }
        final Set<String> keys = new HashSet<>(after.keySet());
        if (before != null)
        {
            keys.addAll(before.keySet());
        }
        for (final String keyName : keys)
        {
            final String oldText = before == null ? null : before.get(keyName);
            if (!Objects.equals(oldText, after.get(keyName)))
            {
                fireChange(ISettingKey.Lookup.byKey(keyName), oldText, after.get(keyName));
            }
        }
        if (before == null && name.startsWith("user:"))
        {
            fireUserKeys();
        }
    }

    /** Forgets the user's values (stored before logout) and tells listeners of every user level key. */
    private void userLoggedOut(final String name)
    {
        synchronized (this)
        {
            if (dirtyScopes.contains(name))
            {
                return;
            }
            scopes.remove(name);
        }
        fireUserKeys();
    }

    private void fireUserKeys()
    {
        for (final ISettingKey<?> key : ISettingKey.Lookup.all())
        {
            if (key.getLevel() == ESettingLevel.USER)
            {
                fireChange(key, null, null);
            }
        }
    }

    private <T> void fireChange(final ISettingKey<T> key, final String oldText, final String newText)
    {
        if (key != null)
        {
            fireSettingUpdate(key, key.convertToObject(oldText), key.convertToObject(newText));
        }
    }

    private String ownScope(final ISettingKey<?> key)
    {
        switch (key.getLevel())
        {
            case DEVICE:
                return deviceScope();
            case USER:
                return userScope();
            default:
                return GLOBAL_SCOPE;
        }
    }

    private synchronized String getText(final ISettingKey<?> key)
    {
        final String own = ownScope(key);
        if (scope(own).containsKey(key.getKeyName()))
        {
            return scope(own).get(key.getKeyName());
        }
        return key.getLevel() == ESettingLevel.USER ? scope(GLOBAL_SCOPE).get(key.getKeyName()) : null;
    }

    @Override
    public <T> T getSetting(final ISettingKey<T> settingKey)
    {
        final String text = getText(settingKey);
        // nothing stored: a fresh copy of the key's default, the value the setting shows
        return settingKey.convertToObject(text == null ? settingKey.convertToString(settingKey.getDefaultValue()) : text);
    }

    @Override
    public <T> void setSetting(final ISettingKey<T> settingKey, final T newValue)
    {
        final T oldValue = getSetting(settingKey);
        synchronized (this)
        {
            final String name = ownScope(settingKey);
            final String text = newValue == null ? null : settingKey.convertToString(newValue);
            if (text == null)
            {
                scope(name).remove(settingKey.getKeyName());
            }
            else
            {
                scope(name).put(settingKey.getKeyName(), text);
            }
            dirtyScopes.add(name);
        }
        final T value = getSetting(settingKey);
        if (!Objects.equals(oldValue, value))
        {
            fireSettingUpdate(settingKey, oldValue, value);
        }
    }

    @Override
    public <T> void elevate(final ISettingKey<T> settingKey)
    {
        if (!settingKey.supportsGlobalLevel())
        {
            return;
        }
        synchronized (this)
        {
            final String user = userScope();
            if (!scope(user).containsKey(settingKey.getKeyName()))
            {
                return;
            }
            scope(GLOBAL_SCOPE).put(settingKey.getKeyName(), scope(user).remove(settingKey.getKeyName()));
            dirtyScopes.add(GLOBAL_SCOPE);
            dirtyScopes.add(user);
        }
        final T value = getSetting(settingKey);
        fireSettingUpdate(settingKey, value, value);
    }

    @Override
    public synchronized <T> boolean isGlobal(final ISettingKey<T> settingKey)
    {
        if (settingKey.getLevel() == ESettingLevel.GLOBAL)
        {
            return true;
        }
        if (settingKey.getLevel() != ESettingLevel.USER)
        {
            return false;
        }
        return !scope(userScope()).containsKey(settingKey.getKeyName());
    }

    @Override
    public void persist() throws IOException
    {
        final Map<String, Map<String, String>> toStore = new HashMap<>();
        synchronized (this)
        {
            dirtyScopes.remove(ANONYMOUS_USER_SCOPE);
            if (service == null)
            {
                if (!dirtyScopes.isEmpty())
                {
                    LOG.warn("No settings store to persist {} changed scopes to", dirtyScopes.size());
                }
                return;
            }
            for (final String name : dirtyScopes)
            {
                toStore.put(name, new HashMap<>(scope(name)));
            }
            dirtyScopes.clear();
        }
        try
        {
            toStore.forEach(service::storeSettings);
        }
        catch (final RuntimeException e)
        {
            synchronized (this)
            {
                dirtyScopes.addAll(toStore.keySet());
            }
            throw new IOException("Settings could not be stored", e);
        }
    }
}
