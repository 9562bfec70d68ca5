package ch.schiller.security.simple;

import ch.schiller.security.simple.data.AuthenticationInfo;
import ch.schiller.security.simple.data.EAuthenticationMode;
import ch.schiller.security.simple.data.IAuthenticationToken;
import ch.schiller.security.simple.exception.AuthenticationException;

// Replacement for the missing library type ch.schiller.security.simple.ISecurityListener, written from its callers: told
// of login, logout, lock and unlock; each listener registered in ServiceLookup can veto them.
public interface ISecurityListener
{
    boolean onCanLogin();

    boolean onCanLogout(String principal);

    boolean onCanLock(String principal);

    boolean onCanUnlock();

    void onSuccess(AuthenticationInfo info);

    void onFailure(IAuthenticationToken token, AuthenticationException exception);

    void onPreLogout(String principal);

    void onLogout(String principal);

    void onLock(String principal, EAuthenticationMode authenticationMode);

    void onUnlock(AuthenticationInfo info);
}
