package ch.schiller.utils;

// Stand-in for the missing library type ch.schiller.utils.VisitUtils, written from its callers.
public class VisitUtils {
}
