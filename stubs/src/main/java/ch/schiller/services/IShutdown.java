package ch.schiller.services;

// Stand-in for the missing library type ch.schiller.services.IShutdown, written from its callers.
public interface IShutdown {
}
