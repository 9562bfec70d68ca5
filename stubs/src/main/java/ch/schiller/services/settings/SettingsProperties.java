package ch.schiller.services.settings;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.settings.model.ISettingKey;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

// Replacement for the missing library type ch.schiller.services.settings.SettingsProperties, written from its callers:
// joins the setting properties to the ISettings store registered in ServiceLookup and keeps their values in step with it.
public final class SettingsProperties
{
    private static final List<SettingsPropertyBase<?>> PROPERTIES = new CopyOnWriteArrayList<>();
    private static final ISettingChangeListener<Object> STORE_LISTENER = SettingsProperties::settingChanged;
    private static ISettings attached;

    static
    {
        ServiceLookup.addAndNotifyLookupListener(ISettings.class, type -> attach());
    }

    private SettingsProperties()
    {
    }

    /** The registered settings store, or null while there is none. */
    public static ISettings getSettingsImplementation()
    {
        attach();
        return attached;
    }

    static void register(final SettingsPropertyBase<?> property)
    {
        PROPERTIES.add(property);
        ISettingKey.Lookup.register(property);
        if (getSettingsImplementation() != null)
        {
            property.refresh();
        }
    }

    private static synchronized void attach()
    {
        final ISettings current = ServiceLookup.lookup(ISettings.class);
        if (current == attached)
        {
            return;
        }
        if (attached != null)
        {
            attached.removeSettingChangeListener(STORE_LISTENER);
        }
        attached = current;
        if (current != null)
        {
            current.addSettingChangeListener(STORE_LISTENER);
        }
        for (final SettingsPropertyBase<?> property : PROPERTIES)
        {
            property.refresh();
        }
    }

    private static void settingChanged(final ISettingKey<Object> key, final Object oldValue, final Object newValue)
    {
        if (key == null)
        {
            return;
        }
        for (final SettingsPropertyBase<?> property : PROPERTIES)
        {
            if (property.getKeyName().equals(key.getKeyName()))
            {
                property.refresh();
            }
        }
    }
}
