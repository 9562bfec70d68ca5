package ch.schiller.commons;

// Stand-in for the missing library type ch.schiller.commons.EnumTranslator, written from its callers.
public class EnumTranslator {
}
