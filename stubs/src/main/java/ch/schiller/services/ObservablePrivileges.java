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
import javafx.beans.property.ReadOnlyBooleanWrapper;

// Replacement for the missing library type ch.schiller.services.ObservablePrivileges, written from its callers: one
// observable flag per privilege of the logged-in user; being registered in ServiceLookup, it is told of login and logout.
public class ObservablePrivileges extends SecurityAdapter
{
    private final Map<EPrivilege, ReadOnlyBooleanWrapper> privileges = new EnumMap<>(EPrivilege.class);

    public ObservablePrivileges()
    {
        for (final EPrivilege privilege : EPrivilege.values())
        {
            privileges.put(privilege, new ReadOnlyBooleanWrapper(this, privilege.getKeyName()));
        }
    }

    public ReadOnlyBooleanProperty get(final EPrivilege privilege)
    {
        return privileges.get(privilege).getReadOnlyProperty();
    }

    /** Reads every privilege again from the security subject. */
    public void update()
    {
        final ISecuritySubject subject = ServiceLookup.lookup(ISecuritySubject.class);
        final Runnable update = () -> privileges.forEach((privilege, flag) ->
                flag.set(subject != null && subject.isAuthenticated() && subject.hasPermissions(privilege)));
        if (Platform.isFxApplicationThread())
        {
            update.run();
        }
        else
        {
            try
            {
                Platform.runLater(update);
            }
            catch (final IllegalStateException e)
            {
                update.run();
            }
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
