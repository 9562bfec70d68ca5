package ch.schiller.semaserver.util;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.semaserver.util.impl.HttpsClientFactory;
import ch.schiller.semaserver.util.impl.ServerConnection;

// Replacement for the missing library type ch.schiller.semaserver.util.ServerConnectionUtil, written from its callers:
// static access to the server connection registered in ServiceLookup.
public final class ServerConnectionUtil
{
    private ServerConnectionUtil()
    {
    }

    /** Registers a server connection with the config, or gives the registered one the new config. */
    public static synchronized IServerConnection createOrUpdateConnection(final ServerConnectionConfig config)
    {
        final IServerConnection existing = ServiceLookup.lookup(IServerConnection.class);
        if (existing != null)
        {
            existing.setServerConnectionConfig(config);
            return existing;
        }
        final ServerConnection connection = new ServerConnection(new HttpsClientFactory(), config);
        ServiceLookup.add(connection);
        return connection;
    }

    public static boolean isServerReachable()
    {
        final IServerConnection connection = ServiceLookup.lookup(IServerConnection.class);
        return connection != null && connection.isServerReachable();
    }

    /** True if the server is reachable and reports at least the version its config requires. */
    public static boolean isServerReachableAndVersionValid()
    {
        final IServerConnection connection = ServiceLookup.lookup(IServerConnection.class);
        return connection != null && connection.isServerReachable()
                && connection.getServerVersion() >= connection.getServerConnectionConfig().getRequiredVersion();
    }

    /** The user name with the Windows domain in front ("DOMAIN\\user") where the user has none and a domain is known. */
    public static String buildDomainUsername(final String username)
    {
        if (username == null || username.contains("\\") || username.contains("@"))
        {
            return username;
        }
        final String domain = System.getenv("USERDOMAIN");
        return domain == null || domain.isBlank() ? username : domain + "\\" + username;
    }
}
