package ch.schiller.semaserver.util.impl;

import ch.schiller.persistence.semaserver.SemaServerPersistence;
import ch.schiller.semaserver.util.IServerConnection;
import ch.schiller.semaserver.util.ServerConnectionConfig;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.http.HttpClient;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

// Replacement for the missing library type ch.schiller.semaserver.util.impl.ServerConnection, written from its callers:
// the connection to the central server at the configured host and port. Reachable means the port accepts a connection;
// the version is the one the server's database holds (stand-in for the central server: an HSQLDB server with the
// program's schema at the configured host and port, see SemaServerPersistence). There is no server here unless one is
// started at that address: an unreachable server leads the callers into their offline paths.
public class ServerConnection implements IServerConnection
{
    private static final int CONNECT_TIMEOUT_MS = 2000;
    private static final long CACHE_MS = 5000;

    private final HttpsClientFactory clientFactory;
    private volatile ServerConnectionConfig config;
    private HttpClient client;
    private long checkedAt;
    private boolean reachable;
    private Long version;

    public ServerConnection(final HttpsClientFactory clientFactory, final ServerConnectionConfig config)
    {
        this.clientFactory = clientFactory;
        this.config = config;
    }

    @Override
    public ServerConnectionConfig getServerConnectionConfig()
    {
        return config;
    }

    @Override
    public synchronized void setServerConnectionConfig(final ServerConnectionConfig config)
    {
        this.config = config;
        this.checkedAt = 0;
    }

    @Override
    public synchronized boolean isServerReachable()
    {
        final long now = System.currentTimeMillis();
        if (checkedAt != 0 && now - checkedAt < CACHE_MS)
        {
            return reachable;
        }
        reachable = probe();
        version = null;
        checkedAt = System.currentTimeMillis();
        return reachable;
    }

    private boolean probe()
    {
        final ServerConnectionConfig current = config;
        if (current == null || current.getHost() == null || current.getHost().isBlank() || current.getPort() == null)
        {
            return false;
        }
        try (Socket socket = new Socket())
        {
            socket.connect(new InetSocketAddress(current.getHost(), current.getPort()), CONNECT_TIMEOUT_MS);
            return true;
        }
        catch (final IOException | IllegalArgumentException e)
        {
            return false;
        }
    }

    @Override
    public synchronized long getServerVersion()
    {
        if (!isServerReachable())
        {
            return -1;
        }
        if (version == null)
        {
            version = readVersion();
        }
        return version;
    }

    /** The highest version in the server database's SERVER_VERSION table, or -1 if it cannot be read. */
    private long readVersion()
    {
        final String url = "jdbc:hsqldb:hsql://" + config.getHost() + ":" + config.getPort() + "/" + SemaServerPersistence.DATABASE_ALIAS;
        DriverManager.setLoginTimeout(CONNECT_TIMEOUT_MS / 1000);
        try (Connection connection = DriverManager.getConnection(url, "SA", "");
                Statement statement = connection.createStatement();
                ResultSet result = statement.executeQuery("SELECT MAX(VERSION) FROM SERVER_VERSION"))
        {
            if (result.next())
            {
                final long version = result.getLong(1);
                return result.wasNull() ? -1 : version;
            }
            return -1;
        }
        catch (final SQLException e)
        {
            return -1;
        }
    }

    public synchronized HttpClient getClient()
    {
        if (client == null)
        {
            client = clientFactory.createClient();
        }
        return client;
    }

    @Override
    public synchronized void close()
    {
        client = null;
    }
}
