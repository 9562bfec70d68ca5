package ch.schiller.commons;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

// Replacement for the missing library type ch.schiller.commons.I18N, written from its callers: looks a key up in the
// "messages" bundle of the caller's package for the default locale; a key without a bundle or entry shows the key itself.
public final class I18N
{
    private static final String BUNDLE_NAME = "messages";

    private I18N()
    {
    }

    public static String translate(final Class<?> context, final String key, final Object... args)
    {
        final String pattern = lookup(context, key);
        if (pattern == null)
        {
            return key;
        }
        return args == null || args.length == 0 ? pattern : MessageFormat.format(pattern, args);
    }

    private static String lookup(final Class<?> context, final String key)
    {
        if (context == null || key == null)
        {
            return null;
        }
        final String packageName = context.getPackageName();
        final String bundleName = packageName.isEmpty() ? BUNDLE_NAME : packageName + "." + BUNDLE_NAME;
        try
        {
            final ResourceBundle bundle = ResourceBundle.getBundle(bundleName, Locale.getDefault(), context.getClassLoader());
            return bundle.containsKey(key) ? bundle.getString(key) : null;
        }
        catch (final MissingResourceException e)
        {
            return null;
        }
    }
}
