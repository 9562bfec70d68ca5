package ch.schiller.security.simple.realm;

import ch.schiller.security.simple.data.AuthenticationInfo;
import ch.schiller.security.simple.data.IAuthenticationToken;
import ch.schiller.security.simple.data.SSOToken;
import ch.schiller.security.simple.data.UsernamePasswordToken;
import ch.schiller.usermanagement.model.Permission;
import ch.schiller.usermanagement.model.Role;
import ch.schiller.usermanagement.model.User;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

// Replacement for the missing library type ch.schiller.security.simple.realm.AbstractRealm, written from its callers: a
// source of user accounts; realms registered in ServiceLookup are asked in ascending order.
public abstract class AbstractRealm
{
    /** The roles and permissions of an authenticated user. */
    public static final class AuthorizationInfo
    {
        private final Set<String> roles;
        private final Set<String> permissions;

        public AuthorizationInfo(final Set<String> roles, final Set<String> permissions)
        {
            this.roles = Collections.unmodifiableSet(new HashSet<>(roles));
            this.permissions = Collections.unmodifiableSet(new HashSet<>(permissions));
        }

        public Set<String> getRoles()
        {
            return roles;
        }

        public Set<String> getPermissions()
        {
            return permissions;
        }
    }

    private final String name;
    private final int order;
    private AuthorizationInfo authorizationCache = new AuthorizationInfo(Collections.emptySet(), Collections.emptySet());

    protected AbstractRealm(final String name, final int order)
    {
        this.name = name;
        this.order = order;
    }

    public String getName()
    {
        return name;
    }

    public int getOrder()
    {
        return order;
    }

    /** The authentication info for the token, or null if this realm does not authenticate it. */
    public AuthenticationInfo authenticate(final IAuthenticationToken token)
    {
        if (token instanceof UsernamePasswordToken)
        {
            return getAuthenticationInfo((UsernamePasswordToken) token);
        }
        if (token instanceof SSOToken)
        {
            return getAuthenticationInfo((SSOToken) token);
        }
        return null;
    }

    protected abstract AuthenticationInfo getAuthenticationInfo(UsernamePasswordToken token);

    protected abstract AuthenticationInfo getAuthenticationInfo(SSOToken token);

    public AuthorizationInfo getAuthorizationInfo()
    {
        return authorizationCache;
    }

    protected void initAuthorizationCache(final AuthorizationInfo info)
    {
        this.authorizationCache = info;
    }

    public void clearAuthorizationCache()
    {
        this.authorizationCache = new AuthorizationInfo(Collections.emptySet(), Collections.emptySet());
    }

    protected AuthorizationInfo createAuthorizationInfo(final User user)
    {
        final Set<String> roles = new HashSet<>();
        final Set<String> permissions = new HashSet<>();
        for (final Role role : user.getRoles())
        {
            roles.add(role.getName());
            for (final Permission permission : role.getPermissions())
            {
                permissions.add(permission.getName());
            }
        }
        return new AuthorizationInfo(roles, permissions);
    }

    protected AuthenticationInfo createAuthenticationInfo(final IAuthenticationToken token, final String userName,
            final String institute, final String department)
    {
        return new AuthenticationInfo(token.getPrincipal(), userName, institute, department, token.getAuthenticationMode());
    }
}
