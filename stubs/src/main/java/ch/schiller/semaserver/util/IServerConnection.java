package ch.schiller.semaserver.util;

// Replacement for the missing library type ch.schiller.semaserver.util.IServerConnection, written from its callers.
public interface IServerConnection extends AutoCloseable
{
    ServerConnectionConfig getServerConnectionConfig();

    void setServerConnectionConfig(ServerConnectionConfig config);

    /** True if the server answers at the configured host and port. */
    boolean isServerReachable();

    /** The version the server reports, or -1 if it reports none. */
    long getServerVersion();

    @Override
    void close();
}
