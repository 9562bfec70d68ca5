package ch.schiller.services;

// Replacement for the missing library type ch.schiller.services.IShutdown, written from its callers.
public interface IShutdown
{
    void shutdown(boolean force);

    void restart(boolean force);
}
