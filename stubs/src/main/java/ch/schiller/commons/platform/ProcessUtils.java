package ch.schiller.commons.platform;

// Stand-in for the missing library type ch.schiller.commons.platform.ProcessUtils, written from its callers.
public class ProcessUtils {
}
