package ch.schiller.commons;

// Stand-in for the missing library type ch.schiller.commons.TranslatedEnumComparator, written from its callers.
public class TranslatedEnumComparator<T> {
}
