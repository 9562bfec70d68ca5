package ch.schiller.utils;

// Stand-in for the missing library type ch.schiller.utils.InterpretationUtils, written from its callers.
public class InterpretationUtils {
}
