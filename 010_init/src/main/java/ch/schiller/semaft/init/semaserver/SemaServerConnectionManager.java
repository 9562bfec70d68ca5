/*
 * Keeps the shared server connection's settings in step with the bootstrap settings. The
 * constructor registers listeners on the host, port and device id settings, then builds a full
 * configuration and hands it to ServerConnectionUtil. On each later change, the connection's
 * current configuration is updated with the new host, port and device id. It is then set again
 * while connection-state polling is paused, and polling restarts afterwards.
 */
package ch.schiller.semaft.init.semaserver;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.deviceinfo.IDeviceInfo;
import ch.schiller.semaft.base.BootstrapSettingsProvider;
import ch.schiller.semaserver.util.EDataMediaType;
import ch.schiller.semaserver.util.IServerConnection;
import ch.schiller.semaserver.util.ServerConnectionConfig;
import ch.schiller.semaserver.util.ServerConnectionUtil;
import ch.schiller.services.ObservableServerConnectionState;

/**
 * Updates the connection settings when the boot strap setting changes.
 *
 */
public class SemaServerConnectionManager {

  private static final String PROTOCOL = "https";

  private static final EDataMediaType MEDIATYPE = EDataMediaType.XML;

  /**
   * Creates or updates the connection settings
   */
  public SemaServerConnectionManager() {
    // Each listener re-applies all three values, so a change to any one of them refreshes host,
    // port and device id together.
    BootstrapSettingsProvider.SERVER_HOST.addListener(e -> updateConnection());
    BootstrapSettingsProvider.SERVER_PORT.addListener(e -> updateConnection());
    BootstrapSettingsProvider.DEVICE_ID.addListener(e -> updateConnection());

    // updateConnection looks up IServerConnection, so it depends on the connection this call
    // creates or updates.
    ServerConnectionUtil.createOrUpdateConnection(createConfig());
  }

  private ServerConnectionConfig createConfig() {
    ServerConnectionConfig config = new ServerConnectionConfig();
    config.setProtocol(PROTOCOL);
    config.setMediaType(MEDIATYPE);
    config.setHost(BootstrapSettingsProvider.SERVER_HOST.get());
    config.setPort(BootstrapSettingsProvider.SERVER_PORT.get());
    config.setServer("SemaServer");
    // The device id is read from IDeviceInfo, not from DEVICE_ID directly; the DEVICE_ID listener
    // only triggers the refresh.
    config.setDeviceId(ServiceLookup.lookup(IDeviceInfo.class).getDeviceId());

    config.setUid("YOUR_SERVER_UID");
    config.setPwd("YOUR_SERVER_PASSWORD");
    config.setRequiredVersion(BootstrapSettingsProvider.REQUIRED_SERVER_VERSION);
    return config;
  }

  private void updateConnection() {
    // Updates the existing config object in place, so its other fields keep their current values.
    ServerConnectionConfig currentConfig = ServiceLookup.lookup(IServerConnection.class)
        .getServerConnectionConfig();
    currentConfig.setHost(BootstrapSettingsProvider.SERVER_HOST.get());
    currentConfig.setPort(BootstrapSettingsProvider.SERVER_PORT.get());
    currentConfig.setDeviceId(ServiceLookup.lookup(IDeviceInfo.class).getDeviceId());

    // Polling is paused while the new config is set, and the finally block restarts it even if
    // setting the config throws.
    try {
      ServiceLookup.lookup(ObservableServerConnectionState.class).stopPolling();
      ServiceLookup.lookup(IServerConnection.class)
          .setServerConnectionConfig(currentConfig);
    } finally {
      // Always start polling
      ServiceLookup.lookup(ObservableServerConnectionState.class).startPolling();
    }
  }
}
