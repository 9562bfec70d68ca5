package ch.schiller.services.settings;

import ch.schiller.settings.model.ESettingLevel;
import ch.schiller.settings.model.ISettingKey;
import ch.schiller.settings.model.ISettingKeyProvider;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import javafx.scene.image.Image;
import javafx.scene.paint.Color;
import javafx.stage.FileChooser;

// Replacement for the missing library type ch.schiller.services.settings.AbstractSettingsProvider, written from its
// callers: a group of settings declared as static fields of the subclass, with the factories that create them.
public abstract class AbstractSettingsProvider implements ISettingKeyProvider
{
    @Override
    public abstract String getSectionName();

    /** Hook for providers that listen to their own settings, called once the settings service is set up. */
    public void initListeners()
    {
        // no listeners by default
    }

    /** The setting keys held in the static fields of this provider's class (also inside maps and collections). */
    @Override
    public List<ISettingKey<?>> getSettingKeys()
    {
        final List<ISettingKey<?>> keys = new ArrayList<>();
        for (Class<?> type = getClass(); type != null && type != AbstractSettingsProvider.class; type = type.getSuperclass())
        {
            for (final Field field : type.getDeclaredFields())
            {
                if (!Modifier.isStatic(field.getModifiers()))
                {
                    continue;
                }
                try
                {
                    field.setAccessible(true);
                    collect(field.get(null), keys);
                }
                catch (final ReflectiveOperationException | RuntimeException e)
                {
                    // a field that cannot be read holds no key of this provider
                }
            }
        }
        return keys;
    }

    private static void collect(final Object value, final List<ISettingKey<?>> keys)
    {
        if (value instanceof ISettingKey)
        {
            if (!keys.contains(value))
            {
                keys.add((ISettingKey<?>) value);
            }
        }
        else if (value instanceof Map)
        {
            for (final Object element : ((Map<?, ?>) value).values())
            {
                collect(element, keys);
            }
        }
        else if (value instanceof Collection)
        {
            for (final Object element : (Collection<?>) value)
            {
                collect(element, keys);
            }
        }
    }

    @SuppressWarnings("unchecked")
    protected static <E extends Enum<E>> EnumSettingsProperty<E> enumSetting(final ESettingLevel level, final Class<?> provider,
            final String key, final boolean restart, final Class<E> type, final E defaultValue, final List<E> values)
    {
        return new EnumSettingsProperty<>(level, provider, key, restart, type, defaultValue,
                values.toArray((E[]) Array.newInstance(type, values.size())));
    }

    /** One setting per constant of the enum, made by the factory. */
    protected static <E extends Enum<E>, S extends SettingsPropertyBase<?>> Map<E, S> settingSet(final Class<E> type,
            final Function<E, S> factory)
    {
        final Map<E, S> settings = new EnumMap<>(type);
        for (final E constant : type.getEnumConstants())
        {
            settings.put(constant, factory.apply(constant));
        }
        return Collections.unmodifiableMap(settings);
    }

    @SafeVarargs
    protected static <E extends Enum<E>> EnumSettingsProperty<E> enumSetting(final ESettingLevel level, final Class<?> provider,
            final String key, final boolean restart, final Class<E> type, final E defaultValue, final E... values)
    {
        return new EnumSettingsProperty<>(level, provider, key, restart, type, defaultValue, values);
    }

    @SafeVarargs
    protected static <E extends Enum<E>> EnumSettingsProperty<E> enumSetting(final ESettingLevel level, final Class<?> provider,
            final String key, final boolean restart, final Class<E> type, final String storedAs, final E defaultValue,
            final E... values)
    {
        return new EnumSettingsProperty<>(level, provider, key, restart, type, storedAs, defaultValue, values);
    }

    protected static StringSettingsProperty stringSetting(final ESettingLevel level, final Class<?> provider,
            final String key, final boolean restart, final String defaultValue, final int maxLength)
    {
        return new StringSettingsProperty(level, provider, key, restart, defaultValue, maxLength);
    }

    protected static StringSettingsProperty stringSetting(final ESettingLevel level, final Class<?> provider,
            final String key, final boolean restart, final int maxLength)
    {
        return stringSetting(level, provider, key, restart, null, maxLength);
    }

    protected static IntegerSettingsProperty intSetting(final ESettingLevel level, final Class<?> provider,
            final String key, final boolean restart, final Integer defaultValue, final int minValue, final int maxValue)
    {
        return new IntegerSettingsProperty(level, provider, key, restart, defaultValue, minValue, maxValue);
    }

    protected static IntegerSettingsProperty intSetting(final ESettingLevel level, final Class<?> provider,
            final String key, final boolean restart)
    {
        return intSetting(level, provider, key, restart, null, Integer.MIN_VALUE, Integer.MAX_VALUE);
    }

    protected static BooleanSettingsProperty booleanSetting(final ESettingLevel level, final Class<?> provider,
            final String key, final boolean restart, final Boolean defaultValue)
    {
        return new BooleanSettingsProperty(level, provider, key, restart, defaultValue);
    }

    protected static ColorSettingsProperty colorSetting(final ESettingLevel level, final Class<?> provider,
            final String key, final boolean restart, final Color defaultValue)
    {
        return new ColorSettingsProperty(level, provider, key, restart, defaultValue);
    }

    protected static CharsetSettingsProperty charsetSetting(final ESettingLevel level, final Class<?> provider,
            final String key, final boolean restart, final Charset defaultValue)
    {
        return new CharsetSettingsProperty(level, provider, key, restart, defaultValue);
    }

    protected static FileSettingsProperty fileSetting(final ESettingLevel level, final Class<?> provider,
            final String key, final boolean restart, final String defaultValue,
            final FileChooser.ExtensionFilter... extensionFilters)
    {
        return new FileSettingsProperty(level, provider, key, restart, defaultValue, false, extensionFilters);
    }

    protected static FileSettingsProperty directorySetting(final ESettingLevel level, final Class<?> provider,
            final String key, final boolean restart, final String defaultValue)
    {
        return new FileSettingsProperty(level, provider, key, restart, defaultValue, true);
    }

    protected static ImageSettingsProperty imageSetting(final ESettingLevel level, final Class<?> provider,
            final String key, final boolean restart, final Image defaultValue, final double maxWidth, final double maxHeight)
    {
        return new ImageSettingsProperty(level, provider, key, restart, defaultValue, maxWidth, maxHeight);
    }

    protected static StringListSettingsProperty textSetting(final ESettingLevel level, final Class<?> provider,
            final String key, final boolean restart, final String defaultValue, final int maxLength, final int maxLineLength)
    {
        return new StringListSettingsProperty(level, provider, key, restart, defaultValue, maxLength, maxLineLength);
    }

    protected static StringListSettingsProperty textSetting(final ESettingLevel level, final Class<?> provider,
            final String key, final boolean restart, final int maxLength, final int maxLineLength)
    {
        return textSetting(level, provider, key, restart, null, maxLength, maxLineLength);
    }

    protected static <T> XMLSettingsProperty<T> xmlSetting(final ESettingLevel level, final Class<?> provider,
            final String key, final boolean restart, final T defaultValue, final Class<?>... xmlClasses)
    {
        return new XMLSettingsProperty<>(level, provider, key, restart, defaultValue, xmlClasses);
    }
}
