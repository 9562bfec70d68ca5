/*
 * Logs a user in through the remote and local database realms while no server connection is
 * registered. The user is stored in a fresh station database with an encrypted password. Wrong
 * passwords and unknown names must both fail and leave the subject unauthenticated with its
 * fallback institute. The right password must authenticate it and take the institute and
 * department from the user's department.
 */
package ch.schiller.semaft.base;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.schiller.commons.codec.PasswordUtils;
import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.persistence.database.jpa.impl.DatabaseUserManagementService;
import ch.schiller.security.simple.data.UsernamePasswordToken;
import ch.schiller.security.simple.exception.AuthenticationException;
import ch.schiller.services.ObservableServerConnectionState;
import ch.schiller.usermanagement.model.Department;
import ch.schiller.usermanagement.model.EUserState;
import ch.schiller.usermanagement.model.User;

import javafx.beans.property.SimpleObjectProperty;

import org.junit.jupiter.api.Test;

/** Login through the realms the program registers, with the server out of reach. */
class LoginRealmsTest {

    @Test
    void localUserLogsInWithHisPasswordOnlyWhileTheServerIsOutOfReach() throws Exception {
        BaseTestAccess.station("CS-104");
        BaseTestAccess.database();
        DatabaseUserManagementService users = new DatabaseUserManagementService();
        ServiceLookup.add(users);
        User user = new User();
        user.setUsername("anna");
        user.setPassword(PasswordUtils.encryptPassword("s3cret"));
        user.setUserinfo("Anna Muster");
        user.setUserState(EUserState.Enabled);
        user.addDepartment(new Department("CARD", "Cardiology", "CLINIC", "Clinic"), true);
        users.updateLocalUser(user);
        // The stored password must differ from the plain text, so the realm has to compare against
        // the encrypted form.
        assertNotEquals("s3cret", users.getUserByUsername("anna").getPassword());
        // A freshly built connection state, with no IServerConnection registered, stands for the
        // unreachable server.
        ServiceLookup.add(new ObservableServerConnectionState());
        ServiceLookup.add(new RemoteDatabaseRealm());
        ServiceLookup.add(new LocalDatabaseRealm());
        BootstrapSettingsProvider.NETWORK.set(Boolean.TRUE);
        // These properties give the institute and department the subject reports while nobody is
        // logged in.
        SecuritySubject subject = new SecuritySubject(new SimpleObjectProperty<>("fallback-institute"), new SimpleObjectProperty<>("fallback-dept"));

        assertThrows(AuthenticationException.class, () -> subject.login(new UsernamePasswordToken("anna", "wrong")));
        assertThrows(AuthenticationException.class, () -> subject.login(new UsernamePasswordToken("nobody", "s3cret")));
        assertFalse(subject.isAuthenticated());
        // The failed logins must not have changed the fallback institute.
        assertEquals("fallback-institute", subject.getInstitute());

        subject.login(new UsernamePasswordToken("anna", "s3cret"));
        assertTrue(subject.isAuthenticated());
        assertEquals("anna", subject.getPrincipal());
        // After login, the institute and department come from the department added to the user:
        // "CLINIC" and "CARD", not the fallback values.
        assertEquals("CLINIC", subject.getInstitute());
        assertEquals("CARD", subject.getDepartment());
        assertTrue(subject.logout());
        assertFalse(subject.isAuthenticated());
    }
}
