package ch.schiller.services;

// Stand-in for the missing library type ch.schiller.services.ObservableServerConnectionState, written from its callers.
public class ObservableServerConnectionState {
}
