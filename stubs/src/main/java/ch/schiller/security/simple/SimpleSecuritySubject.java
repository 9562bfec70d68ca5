package ch.schiller.security.simple;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.security.simple.data.AuthenticationInfo;
import ch.schiller.security.simple.data.IAuthenticationToken;
import ch.schiller.security.simple.exception.AuthenticationException;
import ch.schiller.security.simple.exception.AuthorizationException;
import ch.schiller.security.simple.realm.AbstractRealm;
import ch.schiller.usermanagement.model.EPrivilege;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import javafx.application.Platform;

// Replacement for the missing library type ch.schiller.security.simple.SimpleSecuritySubject, written from its callers:
// logs a user in through the realms registered in ServiceLookup and tells the registered ISecurityListeners.
public class SimpleSecuritySubject
{
    private AuthenticationInfo info;
    private AbstractRealm realm;
    private boolean locked;

    public synchronized void login(final IAuthenticationToken token) throws AuthenticationException
    {
        for (final ISecurityListener listener : listeners())
        {
            if (!listener.onCanLogin())
            {
                throw fail(token, "Login is not allowed now");
            }
        }
        final List<AbstractRealm> realms = ServiceLookup.lookupAll(AbstractRealm.class);
        realms.sort(Comparator.comparingInt(AbstractRealm::getOrder));
        for (final AbstractRealm candidate : realms)
        {
            final AuthenticationInfo result = candidate.authenticate(token);
            if (result != null)
            {
                this.info = result;
                this.realm = candidate;
                this.locked = false;
                for (final ISecurityListener listener : listeners())
                {
                    listener.onSuccess(result);
                }
                return;
            }
        }
        throw fail(token, "Authentication failed for " + token.getPrincipal());
    }

    private AuthenticationException fail(final IAuthenticationToken token, final String message)
    {
        final AuthenticationException exception = new AuthenticationException(message);
        for (final ISecurityListener listener : listeners())
        {
            listener.onFailure(token, exception);
        }
        return exception;
    }

    public synchronized boolean logout()
    {
        if (info == null)
        {
            return false;
        }
        final String principal = info.getPrincipal();
        for (final ISecurityListener listener : listeners())
        {
            if (!listener.onCanLogout(principal))
            {
                return false;
            }
        }
        for (final ISecurityListener listener : listeners())
        {
            listener.onPreLogout(principal);
        }
        realm.clearAuthorizationCache();
        info = null;
        realm = null;
        locked = false;
        for (final ISecurityListener listener : listeners())
        {
            listener.onLogout(principal);
        }
        return true;
    }

    /**
     * Off the JavaFX thread the listeners' onCanLock (which may read JavaFX state) is asked on it, and waited for
     * without holding this monitor, so that a lock or unlock on the JavaFX thread meanwhile cannot deadlock.
     */
    public boolean lock()
    {
        if (Platform.isFxApplicationThread())
        {
            return lock(true);
        }
        final String principal = getPrincipal();
        final FutureTask<Boolean> canLock = new FutureTask<>(() -> principal != null && canLock(principal));
        Platform.runLater(canLock);
        try
        {
            return canLock.get() && lock(false);
        }
        catch (final InterruptedException e)
        {
            Thread.currentThread().interrupt();
            return false;
        }
        catch (final ExecutionException e)
        {
            throw new IllegalStateException(e.getCause());
        }
    }

    private synchronized boolean lock(final boolean ask)
    {
        if (info == null || locked || ask && !canLock(info.getPrincipal()))
        {
            return false;
        }
        locked = true;
        for (final ISecurityListener listener : listeners())
        {
            listener.onLock(info.getPrincipal(), info.getAuthenticationMode());
        }
        return true;
    }

    private static boolean canLock(final String principal)
    {
        for (final ISecurityListener listener : listeners())
        {
            if (!listener.onCanLock(principal))
            {
                return false;
            }
        }
        return true;
    }

    /** Unlocks for the logged-in user only; the token must authenticate that same user. */
    public synchronized void unlock(final IAuthenticationToken token) throws AuthenticationException
    {
        if (info == null || !locked)
        {
            throw new AuthenticationException("Nothing to unlock");
        }
        for (final ISecurityListener listener : listeners())
        {
            if (!listener.onCanUnlock())
            {
                throw new AuthenticationException("Unlock is not allowed now");
            }
        }
        if (token.getPrincipal() == null || !token.getPrincipal().equalsIgnoreCase(info.getPrincipal()))
        {
            throw fail(token, "Only " + info.getPrincipal() + " can unlock");
        }
        final AuthenticationInfo result = realm.authenticate(token);
        if (result == null)
        {
            throw fail(token, "Authentication failed for " + token.getPrincipal());
        }
        locked = false;
        for (final ISecurityListener listener : listeners())
        {
            listener.onUnlock(result);
        }
    }

    public String getPrincipal()
    {
        return info == null ? null : info.getPrincipal();
    }

    public String getName()
    {
        return info == null ? null : info.getName();
    }

    public String getInstitute()
    {
        return info == null ? null : info.getInstitute();
    }

    public String getDepartment()
    {
        return info == null ? null : info.getDepartment();
    }

    public boolean isAuthenticated()
    {
        return info != null;
    }

    public boolean isLocked()
    {
        return locked;
    }

    public Set<String> getRoles()
    {
        return realm == null ? Collections.emptySet() : realm.getAuthorizationInfo().getRoles();
    }

    private Set<String> getPermissions()
    {
        return realm == null ? Collections.emptySet() : realm.getAuthorizationInfo().getPermissions();
    }

    public boolean hasRoles(final String... roles)
    {
        return isAuthenticated() && getRoles().containsAll(Arrays.asList(roles));
    }

    public void checkRoles(final String... roles) throws AuthorizationException
    {
        if (!hasRoles(roles))
        {
            throw new AuthorizationException("Missing role of " + Arrays.toString(roles));
        }
    }

    public boolean hasPermissions(final String... permissions)
    {
        return isAuthenticated() && getPermissions().containsAll(Arrays.asList(permissions));
    }

    public boolean hasPermissions(final EPrivilege... privileges)
    {
        return hasPermissions(Arrays.stream(privileges).map(EPrivilege::getKeyName).toArray(String[]::new));
    }

    public void checkPermissions(final String... permissions) throws AuthorizationException
    {
        if (!hasPermissions(permissions))
        {
            throw new AuthorizationException("Missing permission of " + Arrays.toString(permissions));
        }
    }

    public void checkPermissions(final EPrivilege... privileges) throws AuthorizationException
    {
        checkPermissions(Arrays.stream(privileges).map(EPrivilege::getKeyName).toArray(String[]::new));
    }

    private static List<ISecurityListener> listeners()
    {
        return ServiceLookup.lookupAll(ISecurityListener.class);
    }
}
