package ch.schiller.commons;

// Stand-in for the missing library type ch.schiller.commons.EnumStringConverter, written from its callers.
public class EnumStringConverter<T> {
}
