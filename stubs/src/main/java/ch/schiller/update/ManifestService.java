package ch.schiller.update;

import ch.schiller.semaserver.util.ServerConnectionConfig;
import ch.schiller.updater.model.manifest.Manifest;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import javax.xml.bind.JAXB;

// Replacement for the missing library type ch.schiller.update.ManifestService, written from its callers: reads the
// manifest of an application from the update server at <protocol>://<host>:<port>/<server>/manifest/<application id>.
// There is no update server here unless one is configured: unreachable means no update.
public class ManifestService
{
    private static final int TIMEOUT_MS = 3000;
    private ServerConnectionConfig serverConfig;

    public void setServerConfig(final ServerConnectionConfig serverConfig)
    {
        this.serverConfig = serverConfig;
    }

    public ServerConnectionConfig getServerConfig()
    {
        return serverConfig;
    }

    /** True if the update server's port accepts a connection. */
    public boolean isServerReachable()
    {
        if (serverConfig == null || serverConfig.getHost() == null || serverConfig.getHost().isBlank() || serverConfig.getPort() == null)
        {
            return false;
        }
        try (Socket socket = new Socket())
        {
            socket.connect(new InetSocketAddress(serverConfig.getHost(), serverConfig.getPort()), TIMEOUT_MS);
            return true;
        }
        catch (final IOException | IllegalArgumentException e)
        {
            return false;
        }
    }

    /** The manifest offered for the application, or null if the server offers none. */
    public Manifest getManifest(final String applicationId) throws IOException, InterruptedException
    {
        final HttpResponse<InputStream> response = get("/manifest/" + URLEncoder.encode(applicationId, StandardCharsets.UTF_8));
        if (response.statusCode() == 404)
        {
            return null;
        }
        if (response.statusCode() != 200)
        {
            throw new IOException("Update server answered " + response.statusCode());
        }
        try (InputStream in = response.body())
        {
            return JAXB.unmarshal(in, Manifest.class);
        }
    }

    /** A GET of the path below the server's base address. */
    public HttpResponse<InputStream> get(final String path) throws IOException, InterruptedException
    {
        final HttpClient client = HttpClient.newBuilder().connectTimeout(Duration.ofMillis(TIMEOUT_MS)).build();
        final HttpRequest request = HttpRequest.newBuilder(URI.create(serverConfig.getBaseUrl() + path)).GET().build();
        return client.send(request, HttpResponse.BodyHandlers.ofInputStream());
    }
}
