package ch.schiller.services;

// Stand-in for the missing library type ch.schiller.services.KeepAliveService, written from its callers.
public class KeepAliveService {
}
