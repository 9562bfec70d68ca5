/*
 * Sets up network services only when the bootstrap NETWORK setting is true. It then registers a
 * SemaServer connection manager, starts a background reachability check and registers a polling
 * network-interface watcher. If the setting is still unset at startup, the same work is deferred
 * to a change listener.
 */
package ch.schiller.semaft.app.initialisation;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.semaft.base.BootstrapSettingsProvider;
import ch.schiller.semaft.init.IInitializer;
import ch.schiller.semaft.init.InitException;
import ch.schiller.semaft.init.semaserver.SemaServerConnectionManager;
import ch.schiller.semaserver.util.ServerConnectionUtil;
import ch.schiller.services.net.impl.DiscoverableNetworkInterfaces;

import java.time.Duration;

/**
 * Class to initialize any network related services
 */
public class NetworkInitializer implements IInitializer {

    @Override
    public void startup() throws InitException {

        // Null means the setting is not known yet, and false skips all network setup.
        if (BootstrapSettingsProvider.NETWORK.get() == null) {
            // wait until value is set
            BootstrapSettingsProvider.NETWORK.addListener((obs, oldValue, networked) -> {
                if (networked) {
                    initServerConnection();
                    addDiscoverableNetworkInterfaces();
                }
            });
        } else if (BootstrapSettingsProvider.NETWORK.get()) {
            initServerConnection();
            addDiscoverableNetworkInterfaces();
        }
    }

    private void initServerConnection() {

        ServiceLookup.add(new SemaServerConnectionManager());

        // First server connection check runs in a background daemon thread.
        Thread connectionCheck = new Thread(ServerConnectionUtil::isServerReachable);
        // As a daemon thread, the check never keeps the JVM alive, and startup returns without
        // waiting for its result.
        connectionCheck.setDaemon(true);
        connectionCheck.start();
    }

    private void addDiscoverableNetworkInterfaces() {
        // Both durations are passed through unchanged, and polling starts before the watcher is
        // added to the lookup.
        DiscoverableNetworkInterfaces wni = new DiscoverableNetworkInterfaces(Duration.ofMinutes(1), Duration.ofSeconds(1));
        wni.startPolling();
        ServiceLookup.add(wni);
    }
}
