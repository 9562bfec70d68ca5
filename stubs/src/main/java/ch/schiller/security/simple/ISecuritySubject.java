package ch.schiller.security.simple;

import ch.schiller.security.simple.data.IAuthenticationToken;
import ch.schiller.security.simple.exception.AuthenticationException;
import ch.schiller.security.simple.exception.AuthorizationException;
import ch.schiller.usermanagement.model.EPrivilege;

import java.util.Set;

// Replacement for the missing library type ch.schiller.security.simple.ISecuritySubject, written from its callers: the
// logged-in user of this station.
public interface ISecuritySubject
{
    String getInstitute();

    String getDepartment();

    void login(IAuthenticationToken token) throws AuthenticationException;

    boolean logout();

    boolean lock();

    void unlock(IAuthenticationToken token) throws AuthenticationException;

    String getPrincipal();

    String getName();

    boolean isAuthenticated();

    boolean isLocked();

    boolean hasRoles(String... roles);

    void checkRoles(String... roles) throws AuthorizationException;

    boolean hasPermissions(String... permissions);

    boolean hasPermissions(EPrivilege... permissions);

    void checkPermissions(String... permissions) throws AuthorizationException;

    void checkPermissions(EPrivilege... permissions) throws AuthorizationException;

    Set<String> getRoles();
}
