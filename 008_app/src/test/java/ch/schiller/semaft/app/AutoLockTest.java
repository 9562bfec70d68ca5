/*
 * Checks the automatic lock of a logged-in station from start to end. A fresh in-memory HSQLDB
 * gets the client schema from Liquibase, and ServiceLookup receives a new entity manager factory
 * for it, a DeviceInfo, the user service, a LocalDatabaseRealm and a SecuritySubject. Each
 * replaces any instance an earlier test left. A stored user logs in, the lock is enabled with a
 * period of 10, and ApplicationInactivityListener runs while the test thread polls the subject.
 * Once it is locked, a wrong password must fail and leave the lock on, and the right one must
 * clear it.
 */
package ch.schiller.semaft.app;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.schiller.commons.codec.PasswordUtils;
import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.persistence.database.jpa.impl.DatabaseUserManagementService;
import ch.schiller.security.simple.ISecuritySubject;
import ch.schiller.security.simple.data.UsernamePasswordToken;
import ch.schiller.security.simple.exception.AuthenticationException;
import ch.schiller.semaft.base.BootstrapSettingsProvider;
import ch.schiller.semaft.base.LocalDatabaseRealm;
import ch.schiller.semaft.base.SecuritySubject;
import ch.schiller.semaft.settings.security.SecuritySettings;
import ch.schiller.usermanagement.model.Department;
import ch.schiller.usermanagement.model.EUserState;
import ch.schiller.usermanagement.model.Role;
import ch.schiller.usermanagement.model.User;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Map;
import java.util.UUID;

import javafx.application.Platform;
import javafx.beans.property.SimpleObjectProperty;

import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;

import liquibase.Liquibase;
import liquibase.database.DatabaseFactory;
import liquibase.database.jvm.JdbcConnection;
import liquibase.resource.ClassLoaderResourceAccessor;

import org.junit.jupiter.api.Test;

/** A logged-in station locks itself after the configured idle time; only the user's password unlocks it. */
class AutoLockTest
{
    @Test
    void idleStationLocksAndTheUserUnlocksItWithHisPassword() throws Exception
    {
        // the lock asks its listeners on the JavaFX thread, which runs in the program
        try {
            // startup throws IllegalStateException when another test in the same JVM has already
            // started the toolkit, so that case is ignored.
            Platform.startup(() -> { });
        } catch (IllegalStateException alreadyStarted) {
            // Toolkit already initialized
        }
        // A random UUID gives each run its own in-memory database, and sql.ignore_case makes text
        // comparisons case-insensitive.
        String url = "jdbc:hsqldb:mem:" + UUID.randomUUID() + ";sql.ignore_case=true";
        try (Connection connection = DriverManager.getConnection(url, "SA", "")) {
            // Builds the schema from the client changelog master, using the "production" context.
            new Liquibase("ch/schiller/persistence/changelog/client/db.client.changelog-master.xml", new ClassLoaderResourceAccessor(),
                    DatabaseFactory.getInstance().findCorrectDatabaseImplementation(new JdbcConnection(connection))).update("production");
        }
        // Earlier factories are removed so the lookup yields the one bound to this database.
        ServiceLookup.lookupAll(EntityManagerFactory.class).forEach(ServiceLookup::remove);
        ServiceLookup.add(Persistence.createEntityManagerFactory("semaft-pu",
                Map.of("javax.persistence.jdbc.url", url, "javax.persistence.jdbc.user", "SA", "javax.persistence.jdbc.password", "")));
        ServiceLookup.lookupAll(DeviceInfo.class).forEach(ServiceLookup::remove);
        ServiceLookup.add(new DeviceInfo());
        BootstrapSettingsProvider.NETWORK.set(Boolean.FALSE);
        DatabaseUserManagementService users = new DatabaseUserManagementService();
        ServiceLookup.add(users);
        ServiceLookup.add(new LocalDatabaseRealm());
        User anna = new User();
        anna.setUsername("anna");
        // Only the encrypted form is stored; login and unlock pass the plain "secret".
        anna.setPassword(PasswordUtils.encryptPassword("secret"));
        anna.setUserState(EUserState.Enabled);
        anna.addRole(new Role("Physician", "reads"), true);
        anna.addDepartment(new Department("CARD", "Cardiology", "CLINIC", "Clinic"), true);
        users.updateLocalUser(anna);
        // An earlier subject would stand first in the lookup, so it is removed before this one is
        // added.
        ServiceLookup.lookupAll(ISecuritySubject.class).forEach(ServiceLookup::remove);
        ISecuritySubject subject = new SecuritySubject(new SimpleObjectProperty<>("CLINIC"), new SimpleObjectProperty<>("CARD"));
        ServiceLookup.add(subject);
        subject.login(new UsernamePasswordToken("anna", "secret"));
        SecuritySettings.LOCK_ENABLED.set(Boolean.TRUE);
        // The unit of LOCK_PERIOD is not stated here; the poll below allows at most 150 × 100 ms =
        // 15 s before giving up.
        SecuritySettings.LOCK_PERIOD.set(10);

        ApplicationInactivityListener inactivity = new ApplicationInactivityListener();
        inactivity.start();
        try {
            // The loop stops as soon as the subject reports locked.
            for (int wait = 0; wait < 150 && !subject.isLocked(); wait++) {
                Thread.sleep(100);
            }
        } finally {
            // Stopping in finally keeps the listener from outliving the test when the wait is
            // interrupted.
            inactivity.stop();
        }

        assertTrue(subject.isLocked());
        // A wrong password must throw AuthenticationException, and the next check shows the
        // station is still locked afterwards.
        assertThrows(AuthenticationException.class, () -> subject.unlock(new UsernamePasswordToken("anna", "wrong")));
        assertTrue(subject.isLocked());
        subject.unlock(new UsernamePasswordToken("anna", "secret"));
        assertFalse(subject.isLocked());
        assertTrue(subject.isAuthenticated());
    }
}
