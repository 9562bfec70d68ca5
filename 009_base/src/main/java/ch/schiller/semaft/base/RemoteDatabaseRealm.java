/*
 * Authenticates password and single-sign-on logins against the server's user management REST
 * service. Both paths first call doAuthenticate, which requires networking to be enabled,
 * refreshes the shared connection state and stops when the server is marked unavailable. After a
 * successful login the user's authorization info is cached, and the authentication info is built
 * from the user's info and the identifiers of the user's master department and that department's
 * institute. Every failure, including a PersistenceException, yields null.
 */
package ch.schiller.semaft.base;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.persistence.semaserver.rest.UserManagementRestService;
import ch.schiller.persistence.spi.exceptions.PersistenceException;
import ch.schiller.security.simple.data.AuthenticationInfo;
import ch.schiller.security.simple.data.SSOToken;
import ch.schiller.security.simple.data.UsernamePasswordToken;
import ch.schiller.security.simple.realm.AbstractRealm;
import ch.schiller.semaserver.util.ServerConnectionUtil;
import ch.schiller.services.ObservableServerConnectionState;
import ch.schiller.usermanagement.dto.v1.UserDTO;
import ch.schiller.usermanagement.model.Department;
import ch.schiller.usermanagement.model.User;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class RemoteDatabaseRealm extends AbstractRealm {
    public static final String APP_USERNAME            = "APP_USERNAME_PLACEHOLDER";
    public static final String APP_PASSWORD            = "APP_PASSWORD_PLACEHOLDER";

    private static final Logger LOG                       = LoggerFactory.getLogger(RemoteDatabaseRealm.class);

    private final UserManagementRestService   userManagementRestService = new UserManagementRestService();

    public RemoteDatabaseRealm() {
        super("RemoteDatabaseRealm", 1);
    }

    /**
     * {@inheritDoc}
     */
    protected AuthenticationInfo getAuthenticationInfo(final UsernamePasswordToken token) {
        if (doAuthenticate()) {
            try {
                // The principal is passed through buildDomainUsername before it is sent, so the
                // server receives that form rather than the name exactly as typed.
                final UserDTO userDTO = this.userManagementRestService.loginUser(ServerConnectionUtil.buildDomainUsername(token.getPrincipal()),
                                                                                 token.getCredential());
                if ((userDTO != null) && (userDTO.getUser() != null)) {
                    final User user = userDTO.getUser();
                    // The authorization cache is filled before returning, so role and permission
                    // checks made right after login already have data.
                    initAuthorizationCache(createAuthorizationInfo(user));

                    final Department department = user.getMasterDepartment();

                    // The master department supplies both identifiers: its institute's ident as
                    // the institute and its own ident as the department.
                    return createAuthenticationInfo(token, user.getUserinfo(), department.getInstitute().getIdent(), department.getIdent());
                }
            } catch (final PersistenceException ex) {
                // Server errors are logged and swallowed, and the method then falls through to
                // null just like a rejected login.
                LOG.error("Unable to verify login on Server", ex);
            }
        }

        return null;
    }

    /**
     * {@inheritDoc}
     */
    protected AuthenticationInfo getAuthenticationInfo(final SSOToken token) {
        if (doAuthenticate()) {
            try {
                // Unlike the password path, only the principal is sent; loginSSO receives no
                // credential.
                final UserDTO userDTO = this.userManagementRestService.loginSSO(ServerConnectionUtil.buildDomainUsername(token.getPrincipal()));
                if ((userDTO != null) && (userDTO.getUser() != null)) {
                    final User user = userDTO.getUser();
                    initAuthorizationCache(createAuthorizationInfo(user));

                    final Department department = user.getMasterDepartment();

                    return createAuthenticationInfo(token, user.getUserinfo(), department.getInstitute().getIdent(), department.getIdent());
                }
            } catch (final PersistenceException ex) {
                LOG.error("Unable to verify login on Server", ex);
            }
        }

        return null;
    }

    private boolean doAuthenticate() {
        if (!BootstrapSettingsProvider.NETWORK.get()) {
            return false;
        }

        // The state is refreshed first so that the availability check below reads a current value
        // rather than a stale one.
        ServiceLookup.<ObservableServerConnectionState> lookup(ObservableServerConnectionState.class).refresh();
        if (ServiceLookup.<ObservableServerConnectionState> lookup(ObservableServerConnectionState.class).serverUnavailableProperty().get()) {
            LOG.debug("Unable to reach Server for login");
            return false;
        }

        return true;
    }
}
