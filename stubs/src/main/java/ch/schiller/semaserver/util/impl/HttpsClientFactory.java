package ch.schiller.semaserver.util.impl;

import java.net.http.HttpClient;
import java.time.Duration;

// Replacement for the missing library type ch.schiller.semaserver.util.impl.HttpsClientFactory, written from its callers:
// makes the HTTP(S) client the server connection talks through (the JDK's default trust store).
public class HttpsClientFactory
{
    private static final Duration CONNECT_TIMEOUT = Duration.ofSeconds(3);

    public HttpClient createClient()
    {
        return HttpClient.newBuilder().connectTimeout(CONNECT_TIMEOUT).followRedirects(HttpClient.Redirect.NORMAL).build();
    }
}
