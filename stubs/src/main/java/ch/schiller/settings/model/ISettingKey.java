package ch.schiller.settings.model;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

// Replacement for the missing library type ch.schiller.settings.model.ISettingKey, written from its callers: a named,
// typed setting with its level, default and string form.
public interface ISettingKey<T>
{
    String getKeyName();

    ESettingLevel getLevel();

    T get();

    void set(T value);

    T getDefaultValue();

    boolean needsRestart();

    /** True if a user's value can be made the value for all users (elevated). */
    boolean supportsGlobalLevel();

    T convertToObject(String value);

    String convertToString(T value);

    /** Registry of all setting keys created so far, by key name. */
    final class Lookup
    {
        private static final Map<String, ISettingKey<?>> KEYS = new ConcurrentHashMap<>();

        private Lookup()
        {
        }

        public static void register(final ISettingKey<?> key)
        {
            KEYS.put(key.getKeyName(), key);
        }

        public static ISettingKey<?> byKey(final String keyName)
        {
            return keyName == null ? null : KEYS.get(keyName);
        }

        public static Iterable<ISettingKey<?>> all()
        {
            return KEYS.values();
        }
    }
}
