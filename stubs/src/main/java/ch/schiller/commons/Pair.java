package ch.schiller.commons;

// Stand-in for the missing library type ch.schiller.commons.Pair, written from its callers.
public class Pair<T, U> {
}
