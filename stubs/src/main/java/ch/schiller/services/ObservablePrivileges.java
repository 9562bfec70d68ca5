package ch.schiller.services;

// Stand-in for the missing library type ch.schiller.services.ObservablePrivileges, written from its callers.
public class ObservablePrivileges {
}
