/*
 * Wraps a SimpleSecuritySubject and forwards every login, lock, role and permission call to it
 * unchanged. Only institute and department add behaviour: each returns the value from the wrapped
 * subject when that value is not blank, and otherwise falls back to a read-only settings property
 * given to the constructor. The properties are read at call time, so later changes to the settings
 * are picked up.
 */
package ch.schiller.semaft.base;

import ch.schiller.commons.Strings;
import ch.schiller.security.simple.ISecuritySubject;
import ch.schiller.security.simple.SimpleSecuritySubject;
import ch.schiller.security.simple.data.IAuthenticationToken;
import ch.schiller.security.simple.exception.AuthenticationException;
import ch.schiller.security.simple.exception.AuthorizationException;
import ch.schiller.usermanagement.model.EPrivilege;

import java.util.Set;

import javafx.beans.property.ReadOnlyObjectProperty;

public final class SecuritySubject implements ISecuritySubject {
    /**
     * Holds the actual authentication state; this class keeps none of its own.
     */
    private final SimpleSecuritySubject          simpleSecuritySubject = new SimpleSecuritySubject();

    /**
     * These fallback sources are read on each call, not copied; the institute property backs
     * getInstitute and the device property backs getDepartment.
     */
    private final ReadOnlyObjectProperty<String> instituteSetting;
    private final ReadOnlyObjectProperty<String> deviceSetting;

    public SecuritySubject(final ReadOnlyObjectProperty<String> instituteSetting, final ReadOnlyObjectProperty<String> deviceSetting) {
        this.instituteSetting = instituteSetting;
        this.deviceSetting = deviceSetting;
    }

    public String getInstitute() {
        // A blank institute from the wrapped subject, such as an empty string, counts as missing,
        // and the setting is returned instead.
        if (Strings.isNotBlank(this.simpleSecuritySubject.getInstitute())) {
            return this.simpleSecuritySubject.getInstitute();
        }
        return this.instituteSetting.get();
    }

    public String getDepartment() {
        if (Strings.isNotBlank(this.simpleSecuritySubject.getDepartment())) {
            return this.simpleSecuritySubject.getDepartment();
        }
        // The department falls back to the device setting, not to a department setting, so the
        // configured device value is reported as the department.
        return this.deviceSetting.get();
    }

    /**
     * {@inheritDoc}
     */
    public void login(final IAuthenticationToken token) throws AuthenticationException {
        // Exceptions from the wrapped subject, such as AuthenticationException, pass to the caller
        // unchanged.
        this.simpleSecuritySubject.login(token);
    }

    /**
     * {@inheritDoc}
     */
    public boolean logout() {
        return this.simpleSecuritySubject.logout();
    }

    /**
     * {@inheritDoc}
     */
    public boolean lock() {
        return this.simpleSecuritySubject.lock();
    }

    /**
     * {@inheritDoc}
     */
    public void unlock(final IAuthenticationToken token) throws AuthenticationException {
        // Unlocking takes a token just as login does, and its AuthenticationException also passes
        // straight through.
        this.simpleSecuritySubject.unlock(token);
    }

    /**
     * {@inheritDoc}
     */
    public String getPrincipal() {
        return this.simpleSecuritySubject.getPrincipal();
    }

    /**
     * {@inheritDoc}
     */
    public String getName() {
        return this.simpleSecuritySubject.getName();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isAuthenticated() {
        return this.simpleSecuritySubject.isAuthenticated();
    }

    /**
     * {@inheritDoc}
     */
    public boolean isLocked() {
        return this.simpleSecuritySubject.isLocked();
    }

    /**
     * {@inheritDoc}
     */
    public boolean hasRoles(final String... roles) {
        return this.simpleSecuritySubject.hasRoles(roles);
    }

    /**
     * {@inheritDoc}
     */
    public void checkRoles(final String... roles) throws AuthorizationException {
        this.simpleSecuritySubject.checkRoles(roles);
    }

    /**
     * {@inheritDoc}
     */
    public boolean hasPermissions(final String... permissions) {
        return this.simpleSecuritySubject.hasPermissions(permissions);
    }

    /**
     * {@inheritDoc}
     */
    public boolean hasPermissions(final EPrivilege... permissions) {
        // Both permission overloads, by string and by EPrivilege, go to the matching overload of
        // the wrapped subject.
        return this.simpleSecuritySubject.hasPermissions(permissions);
    }

    /**
     * {@inheritDoc}
     */
    public void checkPermissions(final String... permissions) throws AuthorizationException {
        this.simpleSecuritySubject.checkPermissions(permissions);
    }

    /**
     * {@inheritDoc}
     */
    public void checkPermissions(final EPrivilege... permissions) throws AuthorizationException {
        this.simpleSecuritySubject.checkPermissions(permissions);
    }

    /**
     * {@inheritDoc}
     */
    public Set<String> getRoles() {
        return this.simpleSecuritySubject.getRoles();
    }
}
