package ch.schiller.commons;

// Stand-in for the missing library type ch.schiller.commons.I18N, written from its callers.
public class I18N {
}
