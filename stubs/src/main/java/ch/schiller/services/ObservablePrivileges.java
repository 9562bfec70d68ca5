package ch.schiller.services;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.security.simple.ISecuritySubject;
import ch.schiller.security.simple.SecurityAdapter;
import ch.schiller.security.simple.data.AuthenticationInfo;
import ch.schiller.usermanagement.model.EPrivilege;

import java.util.EnumMap;
import java.util.Map;

import javafx.application.Platform;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.ReadOnlyBooleanPropertyBase;

// Replacement for the missing library type ch.schiller.services.ObservablePrivileges, written from its callers: one
// observable flag per privilege of the logged-in user; being registered in ServiceLookup, it is told of login and logout.
public class ObservablePrivileges extends SecurityAdapter
{
    private final Map<EPrivilege, PrivilegeProperty> privileges = new EnumMap<>(EPrivilege.class);

    public ObservablePrivileges()
    {
        for (final EPrivilege privilege : EPrivilege.values())
        {
            privileges.put(privilege, new PrivilegeProperty(privilege));
        }
    }

    public ReadOnlyBooleanProperty get(final EPrivilege privilege)
    {
        return privileges.get(privilege);
    }

    /** Reads every privilege again from the security subject; get() sees it at once, listeners on the FX thread. */
    public void update()
    {
        final ISecuritySubject subject = ServiceLookup.lookup(ISecuritySubject.class);
        privileges.forEach((privilege, flag) ->
                flag.update(subject != null && subject.isAuthenticated() && subject.hasPermissions(privilege)));
    }

    private final class PrivilegeProperty extends ReadOnlyBooleanPropertyBase
    {
        private final EPrivilege privilege;
        private volatile boolean value;

        PrivilegeProperty(final EPrivilege privilege)
        {
            this.privilege = privilege;
        }

        @Override
        public boolean get()
        {
            return value;
        }

        void update(final boolean newValue)
        {
            if (newValue == value)
            {
                return;
            }
            value = newValue;
            if (Platform.isFxApplicationThread())
            {
                fireValueChangedEvent();
                return;
            }
            try
            {
                Platform.runLater(this::fireValueChangedEvent);
            }
            catch (final IllegalStateException e)
            {
                fireValueChangedEvent();
            }
        }

        @Override
        public Object getBean()
        {
            return ObservablePrivileges.this;
        }

        @Override
        public String getName()
        {
            return privilege.getKeyName();
        }
    }

    @Override
    public void onSuccess(final AuthenticationInfo info)
    {
        update();
    }

    @Override
    public void onUnlock(final AuthenticationInfo info)
    {
        update();
    }

    @Override
    public void onLogout(final String principal)
    {
        update();
    }
}
