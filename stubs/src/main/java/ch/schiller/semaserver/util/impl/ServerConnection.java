package ch.schiller.semaserver.util.impl;

import ch.schiller.semaserver.util.IServerConnection;
import ch.schiller.semaserver.util.ServerConnectionConfig;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;

// Replacement for the missing library type ch.schiller.semaserver.util.impl.ServerConnection, written from its callers:
// the connection to the central server at the configured host and port. Reachable means the port accepts a connection;
// the version is read from <base url>/version. There is no server here unless one is started at that address: an
// unreachable server leads the callers into their offline paths.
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

    private long readVersion()
    {
        try
        {
            final HttpRequest request = HttpRequest.newBuilder(URI.create(config.getBaseUrl() + "/version"))
                    .timeout(Duration.ofSeconds(5)).GET().build();
            final HttpResponse<String> response = getClient().send(request, HttpResponse.BodyHandlers.ofString());
            return response.statusCode() == 200 ? Long.parseLong(response.body().trim()) : -1;
        }
        catch (final IOException | RuntimeException e)
        {
            return -1;
        }
        catch (final InterruptedException e)
        {
            Thread.currentThread().interrupt();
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
