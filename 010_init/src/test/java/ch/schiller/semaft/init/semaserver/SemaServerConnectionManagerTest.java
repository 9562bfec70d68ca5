/*
 * Checks that SemaServerConnectionManager registers an IServerConnection built from the bootstrap
 * settings. Host, port and device id come from those settings, and a later port change is seen
 * through the same connection. ObservableServerConnectionState must report the server unavailable
 * both when nothing listens on the port and when a plain socket listens but is no server.
 */
package ch.schiller.semaft.init.semaserver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.semaft.base.BootstrapSettingsProvider;
import ch.schiller.semaft.init.InitTestAccess;
import ch.schiller.semaserver.util.IServerConnection;
import ch.schiller.services.ObservableServerConnectionState;

import java.net.ServerSocket;

import org.junit.jupiter.api.Test;

/** The server connection follows the bootstrap settings, and its state says whether a server answers. */
class SemaServerConnectionManagerTest {

    @Test
    void connectionFollowsTheSettingsAndAnUnansweredAddressIsUnavailable() throws Exception {
        InitTestAccess.station("CS-104", 1);
        ObservableServerConnectionState state = new ObservableServerConnectionState();
        ServiceLookup.add(state);
        int closedPort;
        // Binding port 0 yields a free port. Closing the socket right away leaves that port with
        // nothing listening on it.
        try (ServerSocket probe = new ServerSocket(0)) {
            closedPort = probe.getLocalPort();
        }
        BootstrapSettingsProvider.SERVER_HOST.set("localhost");
        BootstrapSettingsProvider.SERVER_PORT.set(closedPort);

        // Construction alone is enough for the connection to be registered, since the test looks
        // it up straight away.
        new SemaServerConnectionManager();
        IServerConnection connection = ServiceLookup.lookup(IServerConnection.class);
        assertEquals("localhost", connection.getServerConnectionConfig().getHost());
        assertEquals(closedPort, connection.getServerConnectionConfig().getPort());
        assertEquals("station-1", connection.getServerConnectionConfig().getDeviceId());
        // refresh must update the property before it returns, because the assertion follows
        // immediately.
        state.refresh();
        assertTrue(state.serverUnavailableProperty().get());

        try (ServerSocket listening = new ServerSocket(0)) {
            BootstrapSettingsProvider.SERVER_PORT.set(listening.getLocalPort());

            // The config follows the setting changed after construction, so the port is read each
            // time rather than fixed when the manager was built.
            assertEquals(listening.getLocalPort(), connection.getServerConnectionConfig().getPort());
            // A bound ServerSocket completes TCP connections from its backlog even without accept,
            // so the reachability check succeeds here.
            assertTrue(connection.isServerReachable());
            // something answers, but it is no server of the required version
            state.refresh();
            assertTrue(state.serverUnavailableProperty().get());
        } finally {
            // Polling is stopped and the state removed, so the shared lookup holds no running
            // state for later tests.
            state.stopPolling();
            ServiceLookup.remove(state);
        }
    }
}
