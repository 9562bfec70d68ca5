package ch.schiller.commons.io;

import java.nio.file.Path;

// Replacement for the missing library type ch.schiller.commons.io.IOUtils, written from its callers.
public final class IOUtils
{
    private IOUtils()
    {
    }

    /** The file name's extension without the dot, or "" if it has none. */
    public static String getExtension(final Path path)
    {
        final Path name = path == null ? null : path.getFileName();
        if (name == null)
        {
            return "";
        }
        final String text = name.toString();
        final int dot = text.lastIndexOf('.');
        return dot < 0 ? "" : text.substring(dot + 1);
    }
}
