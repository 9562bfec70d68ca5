package ch.schiller.security.simple;

import ch.schiller.security.simple.data.AuthenticationInfo;
import ch.schiller.security.simple.data.EAuthenticationMode;
import ch.schiller.security.simple.data.IAuthenticationToken;
import ch.schiller.security.simple.exception.AuthenticationException;

// Replacement for the missing library type ch.schiller.security.simple.SecurityAdapter, written from its callers: a
// listener that allows everything and does nothing.
public class SecurityAdapter implements ISecurityListener
{
    @Override
    public boolean onCanLogin()
    {
        return true;
    }

    @Override
    public boolean onCanLogout(final String principal)
    {
        return true;
    }

    @Override
    public boolean onCanLock(final String principal)
    {
        return true;
    }

    @Override
    public boolean onCanUnlock()
    {
        return true;
    }

    @Override
    public void onSuccess(final AuthenticationInfo info)
    {
    }

    @Override
    public void onFailure(final IAuthenticationToken token, final AuthenticationException exception)
    {
    }

    @Override
    public void onPreLogout(final String principal)
    {
    }

    @Override
    public void onLogout(final String principal)
    {
    }

    @Override
    public void onLock(final String principal, final EAuthenticationMode authenticationMode)
    {
    }

    @Override
    public void onUnlock(final AuthenticationInfo info)
    {
    }
}
