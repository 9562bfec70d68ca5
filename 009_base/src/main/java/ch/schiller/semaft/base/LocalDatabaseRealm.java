/*
 * Authenticates users against the local user-management service; it is used only when
 * doAuthenticate allows it. Both token kinds require an enabled user. The username-and-password
 * path also checks the password hash, and the SSO path accepts the principal alone. On success it
 * fills the authorization cache, then builds authentication info from the user and the identifiers
 * of their master department and its institute. It returns null when authentication fails or is
 * skipped.
 */
package ch.schiller.semaft.base;

import ch.schiller.commons.codec.PasswordUtils;
import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.commons.service.EServiceType;
import ch.schiller.persistence.spi.IUserManagementService;
import ch.schiller.security.simple.data.AuthenticationInfo;
import ch.schiller.security.simple.data.SSOToken;
import ch.schiller.security.simple.data.UsernamePasswordToken;
import ch.schiller.security.simple.realm.AbstractRealm;
import ch.schiller.semaserver.util.ServerConnectionUtil;
import ch.schiller.usermanagement.model.Department;
import ch.schiller.usermanagement.model.EUserState;
import ch.schiller.usermanagement.model.User;

public final class LocalDatabaseRealm extends AbstractRealm
{
    public LocalDatabaseRealm()
    {
        super("LocalDatabaseRealm", 2);
    }

    @Override
    protected AuthenticationInfo getAuthenticationInfo(UsernamePasswordToken token)
    {
        if (doAuthenticate())
        {
            // The Local service type is forced because this realm serves exactly the cases where
            // the server is not to be used.
            User returnedUser = ServiceLookup.lookupService(IUserManagementService.class, EServiceType.Local).getUserByUsername(token.getPrincipal());
            if (returnedUser != null && returnedUser.getUserState() == EUserState.Enabled)
            {
                // Compared through PasswordUtils against the stored password value, not by plain
                // equality.
                if (PasswordUtils.checkPassword(token.getCredential(), returnedUser.getPassword()))
                {
                    // The authorization cache is filled before the authentication info is
                    // returned, so permissions are already in place when the result reaches the
                    // caller.
                    this.initAuthorizationCache(this.createAuthorizationInfo(returnedUser));
                    Department department = returnedUser.getMasterDepartment();
                    return this.createAuthenticationInfo(token,
                            returnedUser.getUserinfo(),
                            department.getInstitute().getIdent(),
                            department.getIdent());
                }
            }
        }

        return null;
    }

    @Override
    protected AuthenticationInfo getAuthenticationInfo(SSOToken token)
    {
        if (doAuthenticate())
        {
            User returnedUser = ServiceLookup.lookupService(IUserManagementService.class, EServiceType.Local).getUserByUsername(token.getPrincipal());
            if (returnedUser != null && returnedUser.getUserState() == EUserState.Enabled)
            {
                // No credential check is made on this path: an enabled user found under the
                // principal is enough.
                this.initAuthorizationCache(this.createAuthorizationInfo(returnedUser));
                Department department = returnedUser.getMasterDepartment();
                return this.createAuthenticationInfo(token,
                        returnedUser.getUserinfo(),
                        department.getInstitute().getIdent(),
                        department.getIdent());
            }
        }

        return null;
    }

    private boolean doAuthenticate()
    {
        // In SEMA mode this realm never authenticates, so every call to it returns null.
        if (ESemaMode.getCurrent() == ESemaMode.SEMA)
        {
            return false;
        }

        // In other modes local login applies when the network setting is false, or when the server
        // is unreachable or its version is not accepted. Example: with NETWORK true and the server
        // reachable with a valid version, this returns false.
        return BootstrapSettingsProvider.NETWORK.get() == false || !ServerConnectionUtil.isServerReachableAndVersionValid();
    }

}
