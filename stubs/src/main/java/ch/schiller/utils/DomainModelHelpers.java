package ch.schiller.utils;

// Stand-in for the missing library type ch.schiller.utils.DomainModelHelpers, written from its callers.
public class DomainModelHelpers {
}
