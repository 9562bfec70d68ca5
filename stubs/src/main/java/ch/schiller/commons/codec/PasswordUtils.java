package ch.schiller.commons.codec;

// Stand-in for the missing library type ch.schiller.commons.codec.PasswordUtils, written from its callers.
public class PasswordUtils {
}
