/*
 * Writes an audit entry for each failed login, but only when running without network or when the
 * server cannot be reached. Every other listener event keeps SecurityAdapter's behaviour.
 */
package ch.schiller.semaft.app.authentication;

import static ch.schiller.semaft.base.BootstrapSettingsProvider.NETWORK;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.ecg.pdms.model.AuditMessageFactory;
import ch.schiller.persistence.spi.IAuditMessageService;
import ch.schiller.security.simple.SecurityAdapter;
import ch.schiller.security.simple.data.IAuthenticationToken;
import ch.schiller.security.simple.exception.AuthenticationException;
import ch.schiller.semaft.base.SemaFTServiceLocator;
import ch.schiller.semaserver.util.ServerConnectionUtil;

public class LoginFailedSecurityListener extends SecurityAdapter {

    @Override
    public void onFailure(final IAuthenticationToken token, final AuthenticationException ae) {
        // Equivalent to "not networked or server unreachable"; short-circuiting means reachability
        // is checked only in network mode. The entry records the token's principal and
        // authentication mode name.
        if (!NETWORK.get() || (NETWORK.get() && !ServerConnectionUtil.isServerReachable())) {
            final IAuditMessageService auditMessageService = SemaFTServiceLocator.getService(IAuditMessageService.class);

            AuditMessageFactory factory = ServiceLookup.lookup(AuditMessageFactory.class);
            auditMessageService.storeAuditMessage(factory.createLoginDeniedAuditMessage(token.getPrincipal(), token.getAuthenticationMode().name()));
        }
    }
}
