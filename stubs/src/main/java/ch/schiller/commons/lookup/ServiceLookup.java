package ch.schiller.commons.lookup;

// Stand-in for the missing library type ch.schiller.commons.lookup.ServiceLookup, written from its callers.
public class ServiceLookup {
}
