package ch.schiller.commons.platform;

import java.util.Locale;

// Replacement for the missing library type ch.schiller.commons.platform.PlatformUtils, written from its callers.
public final class PlatformUtils
{
    private static final String OS_NAME = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);

    public static final boolean IS_OS_WINDOWS = OS_NAME.startsWith("windows");
    public static final boolean IS_OS_MAC_OSX = OS_NAME.startsWith("mac");
    public static final boolean IS_OS_LINUX = OS_NAME.startsWith("linux");

    private PlatformUtils()
    {
    }
}
