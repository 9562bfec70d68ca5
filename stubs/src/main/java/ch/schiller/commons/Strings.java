package ch.schiller.commons;

import java.util.Collection;

// Replacement for the missing library type ch.schiller.commons.Strings, written from its callers: null-safe string helpers.
public final class Strings
{
    private Strings()
    {
    }

    public static boolean isEmpty(final String s)
    {
        return s == null || s.isEmpty();
    }

    public static boolean isNotEmpty(final String s)
    {
        return !isEmpty(s);
    }

    public static boolean isBlank(final String s)
    {
        return s == null || s.isBlank();
    }

    public static boolean isNotBlank(final String s)
    {
        return !isBlank(s);
    }

    public static boolean startsWithIgnoreCase(final String s, final String prefix)
    {
        return s != null && prefix != null && s.regionMatches(true, 0, prefix, 0, prefix.length());
    }

    /** Index of the first occurrence of search in s ignoring case, or -1. */
    public static int indexOfIgnoreCase(final String s, final String search)
    {
        if (s == null || search == null)
        {
            return -1;
        }
        for (int i = 0; i + search.length() <= s.length(); i++)
        {
            if (s.regionMatches(true, i, search, 0, search.length()))
            {
                return i;
            }
        }
        return -1;
    }

    public static String join(final Collection<String> parts, final String separator)
    {
        return parts == null ? "" : String.join(separator, parts);
    }

    /** Replaces the five predefined XML entities and numeric character references by their characters. */
    public static String unescapeXml(final String s)
    {
        if (s == null || s.indexOf('&') < 0)
        {
            return s;
        }
        final StringBuilder out = new StringBuilder(s.length());
        int i = 0;
        while (i < s.length())
        {
            final char c = s.charAt(i);
            final int end = c == '&' ? s.indexOf(';', i) : -1;
            if (end > i)
            {
                final String entity = s.substring(i + 1, end);
                final String replacement = entityValue(entity);
                if (replacement != null)
                {
                    out.append(replacement);
                    i = end + 1;
                    continue;
                }
            }
            out.append(c);
            i++;
        }
        return out.toString();
    }

    private static String entityValue(final String entity)
    {
        switch (entity)
        {
            case "lt":
                return "<";
            case "gt":
                return ">";
            case "amp":
                return "&";
            case "quot":
                return "\"";
            case "apos":
                return "'";
            default:
                break;
        }
        try
        {
            if (entity.startsWith("#x") || entity.startsWith("#X"))
            {
                return new String(Character.toChars(Integer.parseInt(entity.substring(2), 16)));
            }
            if (entity.startsWith("#"))
            {
                return new String(Character.toChars(Integer.parseInt(entity.substring(1))));
            }
        }
        catch (final IllegalArgumentException e)
        {
            return null;
        }
        return null;
    }
}
