/*
 * Static helpers that log the user in through the ISecuritySubject service, which is looked up on
 * each call. There are three routes: credentials from start parameters, SSO when enabled in the
 * security settings, or an explicit username and password. The two boolean methods return false
 * without trying a login when their condition is not met, and true once login returns. A failed
 * login surfaces as AuthenticationException thrown by login.
 */
package ch.schiller.semaft.app.authentication;

import ch.schiller.commons.Strings;
import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.security.simple.ISecuritySubject;
import ch.schiller.security.simple.data.SSOToken;
import ch.schiller.security.simple.data.UsernamePasswordToken;
import ch.schiller.security.simple.exception.AuthenticationException;
import ch.schiller.semaft.activity.parameterstart.StartParameter;
import ch.schiller.semaft.settings.security.SecuritySettings;

/**
 * Uses security subject to authenticate the user.
 */
public class SemaFTUserAuthenticator
{
    private SemaFTUserAuthenticator(){}
    public static boolean authenticateWithStartParameter(StartParameter startParameter) throws AuthenticationException
    {
        // Returns false, with no login attempt, when parameters are absent or either credential is
        // empty. For example, "admin" with an empty password gives false.
        if (startParameter == null 
            || Strings.isEmpty(startParameter.getUsername())
            || Strings.isEmpty(startParameter.getPassword()))
        {
            return false;
        }

        ISecuritySubject securitySubject = ServiceLookup.lookup(ISecuritySubject.class);
        securitySubject.login(new UsernamePasswordToken(startParameter.getUsername(), startParameter.getPassword()));
        return true;
    }

    public static boolean authenticateWithSSO() throws AuthenticationException 
    {
        // When SSO is disabled this returns false, so the caller can fall back to another login
        // route.
        if (SecuritySettings.SSO_ENABLED.get())
        {
            ISecuritySubject securitySubject = ServiceLookup.lookup(ISecuritySubject.class);
            securitySubject.login(new SSOToken());
            return true;
        }
        return false;
    }

    /**
     * Unlike the start-parameter path, this does not check for empty values and passes them
     * straight to login.
     */
    public static void authenticate(String username, String password) throws AuthenticationException
    {
        ISecuritySubject securitySubject = ServiceLookup.lookup(ISecuritySubject.class);
        securitySubject.login(new UsernamePasswordToken(username,password));
    }
}
