/*
 * Reacts to login and logout by putting the authenticated principal into, or clearing it from, the
 * shared server connection configuration, with connection-state polling paused while the
 * configuration is replaced. Both paths do nothing when the NETWORK bootstrap setting is off.
 * After a successful login in SDS mode with a reachable, version-valid server, a task fetches the
 * user from the remote user service and writes it into the local database.
 */
package ch.schiller.semaft.app.authentication;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.commons.service.EServiceType;
import ch.schiller.persistence.database.jpa.impl.DatabaseUserManagementService;
import ch.schiller.persistence.semaserver.SemaServerUserManagementService;
import ch.schiller.security.simple.SecurityAdapter;
import ch.schiller.security.simple.data.AuthenticationInfo;
import ch.schiller.semaft.base.BootstrapSettingsProvider;
import ch.schiller.semaft.base.ESemaMode;
import ch.schiller.semaft.base.SemaFTServiceLocator;
import ch.schiller.semaserver.util.ServerConnectionConfig;
import ch.schiller.semaserver.util.ServerConnectionUtil;
import ch.schiller.semaserver.util.impl.ServerConnection;
import ch.schiller.services.ObservableServerConnectionState;
import ch.schiller.services.TaskScheduler;
import ch.schiller.usermanagement.model.User;

import javax.annotation.Nonnull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Security listener that sets the user of the server connection and updates the local database user
 * of a logged on user.
 */
public class UpdateUserSecurityListener extends SecurityAdapter {
	private static final Logger LOG = LoggerFactory.getLogger(UpdateUserSecurityListener.class);

	@Override
	public void onSuccess(@Nonnull AuthenticationInfo info) {
		// Without network mode there is no server connection to change, so the listener returns
		// before any service lookup.
		if (!BootstrapSettingsProvider.NETWORK.get()) {
			return;
		}

		ServerConnection semaServerConnection = ServiceLookup.lookup(ServerConnection.class);
		ServerConnectionConfig config = semaServerConnection.getServerConnectionConfig();
		config.setUserId(info.getPrincipal());

		LOG.debug("Server connection object changed");
		// Polling is stopped around the configuration replacement; the finally block restarts it
		// even when setServerConnectionConfig throws.
		try {
			ServiceLookup.lookup(ObservableServerConnectionState.class).stopPolling();
			semaServerConnection.setServerConnectionConfig(config);
		} finally {
			ServiceLookup.lookup(ObservableServerConnectionState.class).startPolling();
		}

		// The local user sync needs SDS mode as well as a server that answers with a valid
		// version.
		if (ESemaMode.getCurrent() == ESemaMode.SDS && BootstrapSettingsProvider.NETWORK.get()
				&& ServerConnectionUtil.isServerReachableAndVersionValid()) {
			// The remote lookup and the local write are handed to the task scheduler instead of
			// running inside onSuccess.
			TaskScheduler.getInstance().submitSequentialTask(() -> updateLocalUser(info));
		}
	}

	@Override
	public void onLogout(@Nonnull String principal) {
		if (!BootstrapSettingsProvider.NETWORK.get()) {
			return;
		}

		ServerConnection semaServerConnection = ServiceLookup.lookup(ServerConnection.class);
		ServerConnectionConfig config = semaServerConnection.getServerConnectionConfig();
		// A null user id detaches the connection from the logged-out principal; polling is paused
		// and restarted the same way as in onSuccess.
		config.setUserId(null);

		try {
			ServiceLookup.lookup(ObservableServerConnectionState.class).stopPolling();
			semaServerConnection.setServerConnectionConfig(config);
		} finally {
			ServiceLookup.lookup(ObservableServerConnectionState.class).startPolling();
		}
	}

	/**
	 * Looks the user up by principal on the remote service; a null result leaves the local
	 * database unchanged.
	 */
	private void updateLocalUser(@Nonnull final AuthenticationInfo info) {
		User loggedInUser = SemaFTServiceLocator.getService(SemaServerUserManagementService.class, EServiceType.Remote)
				.getUserByUsername(info.getPrincipal());
		if (loggedInUser != null) {
			SemaFTServiceLocator.getService(DatabaseUserManagementService.class, EServiceType.Local)
					.updateLocalUser(loggedInUser);
		}
	}
}
