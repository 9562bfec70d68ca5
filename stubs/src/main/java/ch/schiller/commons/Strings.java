package ch.schiller.commons;

// Stand-in for the missing library type ch.schiller.commons.Strings, written from its callers.
public class Strings {
}
