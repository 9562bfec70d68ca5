package ch.schiller.commons.platform;

// Stand-in for the missing library type ch.schiller.commons.platform.PlatformUtils, written from its callers.
public class PlatformUtils {
}
