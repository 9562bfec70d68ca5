/*
 * Tests the user and role management, change-password and audit-log export views of the settings
 * activity against a test database. Each test starts a fresh activity inside fx, opens a view with
 * SettingsFileTest.show, and finds controls by id or style class. It then either checks which
 * buttons are disabled or fires them, and pauses and stops the activity. What was stored is read
 * back through the database services from ServiceLookup after fx returns. The database and an
 * extra role are prepared once for the class, and the tests use different user names.
 */
package ch.schiller.semaft.settings.usermanagement;

import static ch.schiller.semaft.settings.SettingsTestSupport.fx;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.ecg.pdms.model.AuditMessage;
import ch.schiller.persistence.database.jpa.impl.DatabaseAuditMessageService;
import ch.schiller.persistence.database.jpa.impl.DatabaseRoleService;
import ch.schiller.persistence.database.jpa.impl.DatabaseUserManagementService;
import ch.schiller.semaft.settings.ExportAuditLogView;
import ch.schiller.semaft.settings.SettingsTestSupport;
import ch.schiller.semaft.settings.settings.SettingsActivity;
import ch.schiller.semaft.settings.settings.SettingsActivityTest;
import ch.schiller.semaft.settings.settings.SettingsFileTest;
import ch.schiller.usermanagement.model.EPrivilege;
import ch.schiller.usermanagement.model.Role;
import ch.schiller.usermanagement.model.User;
import ch.schiller.commons.codec.PasswordUtils;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.ZonedDateTime;
import java.util.Objects;
import java.util.Set;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.DialogPane;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.stage.Window;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UserManagementViewTest {

    @BeforeAll
    static void setUp() throws Exception {
        SettingsActivityTest.setUp();
        SettingsTestSupport.database();
        // Adds a Physician role beside the roles already present, so a test can pick a role by
        // name.
        ServiceLookup.lookup(DatabaseRoleService.class).storeAllRoles(Set.of(new Role("Physician", "Physicians")));
    }

    @Test
    @SuppressWarnings("unchecked")
    void localUserIsCreatedStoredAndDeleted() throws Exception {
        // Looked up outside fx and queried only after the activity has stopped.
        DatabaseUserManagementService users = ServiceLookup.lookup(DatabaseUserManagementService.class);
        fx(() -> {
            SettingsActivity activity = SettingsActivityTest.startActivity();
            Node view = SettingsFileTest.show(activity, UserManagementView.class);
            ((Button) view.lookup("#NewUserButton")).fire();
            ((TextField) view.lookup("#UserNameField")).setText("jdoe");
            ((TextField) view.lookup("#PasswordField")).setText("secret");
            ((TextField) view.lookup("#RetypePasswordField")).setText("secret");
            // The role is matched by name, not index; if none is named Physician the choice stays
            // unset and the stored-role check below fails.
            ChoiceBox<Role> roles = (ChoiceBox<Role>) view.lookup("#RoleChoiceBox");
            // the shipped Administrator role is there too
            roles.getItems().stream().filter(r -> r.getName().equals("Physician")).forEach(roles::setValue);
            ((Button) view.lookup("#StoreUserButton")).fire();
            activity.performPause();
            activity.performStop();
        });
        // The stored password is checked with PasswordUtils.checkPassword rather than compared
        // with the typed text.
        User stored = users.getUserByUsername("jdoe");
        assertEquals("Physician", stored.getMasterRole().getName());
        assertTrue(PasswordUtils.checkPassword("secret", stored.getPassword()));

        fx(() -> {
            // A second activity is started, so the deletion runs in a view that must list jdoe
            // from storage.
            SettingsActivity activity = SettingsActivityTest.startActivity();
            Node view = SettingsFileTest.show(activity, UserManagementView.class);
            TableView<User> table = (TableView<User>) view.lookup(".table-view");
            table.getItems().stream().filter(u -> u.getUsername().equals("jdoe")).findFirst()
                    .ifPresent(table.getSelectionModel()::select);
            // Queued before Delete is fired, so it runs on a later pass of the JavaFX event loop
            // while the confirmation dialog is expected to be open; answerYes requeues itself
            // until it finds one.
            Platform.runLater(UserManagementViewTest::answerYes);
            ((Button) view.lookup("#DeleteUserButton")).fire();
            activity.performPause();
            activity.performStop();
        });
        assertNull(users.getUserByUsername("jdoe"));
    }

    @Test
    @SuppressWarnings("unchecked")
    void afterANewUserIsStoredAnotherIsEditedWithEmptyPasswordFields() throws Exception {
        // Stored directly through the service with only a user name, before the activity starts.
        User bob = new User();
        bob.setUsername("bob");
        ServiceLookup.lookup(DatabaseUserManagementService.class).updateLocalUser(bob);
        fx(() -> {
            SettingsActivity activity = SettingsActivityTest.startActivity();
            Node view = SettingsFileTest.show(activity, UserManagementView.class);
            TableView<User> table = (TableView<User>) view.lookup(".table-view");
            // Kept as a Runnable because bob is selected twice, before New and again before Edit;
            // if bob is not in the table nothing is selected.
            Runnable selectBob = () -> table.getItems().stream().filter(u -> u.getUsername().equals("bob")).findFirst()
                    .ifPresent(table.getSelectionModel()::select);
            selectBob.run();
            ((Button) view.lookup("#NewUserButton")).fire();
            ((TextField) view.lookup("#UserNameField")).setText("carl");
            ((TextField) view.lookup("#PasswordField")).setText("carlpw");
            ((TextField) view.lookup("#RetypePasswordField")).setText("carlpw");
            ChoiceBox<Role> roles = (ChoiceBox<Role>) view.lookup("#RoleChoiceBox");
            // Role and both passwords are filled, so only the user name decides whether Store is
            // enabled below.
            roles.setValue(roles.getItems().get(0));
            // the name of the user selected before New is taken
            ((TextField) view.lookup("#UserNameField")).setText("bob");
            assertTrue(view.lookup("#StoreUserButton").isDisabled());
            ((TextField) view.lookup("#UserNameField")).setText("carl");
            ((Button) view.lookup("#StoreUserButton")).fire();
            // Selected again after storing carl, so Edit acts on bob whatever selection the store
            // left behind.
            selectBob.run();
            ((Button) view.lookup("#EditUserButton")).fire();
            assertEquals("bob", ((TextField) view.lookup("#UserNameField")).getText());
            // Objects.toString turns a null text into an empty string, so the check passes for
            // both a null and an empty password field.
            assertEquals("", Objects.toString(((TextField) view.lookup("#PasswordField")).getText(), ""));
            activity.performPause();
            activity.performStop();
        });
    }

    @Test
    @SuppressWarnings("unchecked")
    void aStoredUsersRetypedPasswordIsNotKeptForTheNextNewUser() throws Exception {
        fx(() -> {
            SettingsActivity activity = SettingsActivityTest.startActivity();
            Node view = SettingsFileTest.show(activity, UserManagementView.class);
            ((Button) view.lookup("#NewUserButton")).fire();
            ((TextField) view.lookup("#UserNameField")).setText("dora");
            ((TextField) view.lookup("#PasswordField")).setText("dorapw");
            ((TextField) view.lookup("#RetypePasswordField")).setText("dorapw");
            ChoiceBox<Role> roles = (ChoiceBox<Role>) view.lookup("#RoleChoiceBox");
            roles.setValue(roles.getItems().get(0));
            ((Button) view.lookup("#StoreUserButton")).fire();
            ((Button) view.lookup("#NewUserButton")).fire();
            ((TextField) view.lookup("#UserNameField")).setText("eve");
            ((TextField) view.lookup("#PasswordField")).setText("dorapw");
            // Only the first password field is filled for eve; had the retype field kept dora's
            // password, both would match and Store would be enabled.
            roles.setValue(roles.getItems().get(0));
            // not retyped
            assertTrue(view.lookup("#StoreUserButton").isDisabled());
            activity.performPause();
            activity.performStop();
        });
    }

    @Test
    @SuppressWarnings("unchecked")
    void userNameWithASpaceOrOfAnExistingUserCannotBeStored() throws Exception {
        User existing = new User();
        existing.setUsername("taken");
        // Stored before the activity starts, so the view must know users that were not created
        // through it.
        ServiceLookup.lookup(DatabaseUserManagementService.class).updateLocalUser(existing);
        fx(() -> {
            SettingsActivity activity = SettingsActivityTest.startActivity();
            Node view = SettingsFileTest.show(activity, UserManagementView.class);
            ((Button) view.lookup("#NewUserButton")).fire();
            ((TextField) view.lookup("#PasswordField")).setText("secret");
            ((TextField) view.lookup("#RetypePasswordField")).setText("secret");
            ChoiceBox<Role> roles = (ChoiceBox<Role>) view.lookup("#RoleChoiceBox");
            roles.setValue(roles.getItems().get(0));
            Button store = (Button) view.lookup("#StoreUserButton");
            TextField name = (TextField) view.lookup("#UserNameField");
            name.setText("j doe");
            assertTrue(store.isDisabled());
            name.setText("taken");
            assertTrue(store.isDisabled());
            // The enabled case shows that passwords and role are valid, so the two disabled cases
            // above come from the name alone.
            name.setText("jane");
            assertFalse(store.isDisabled());
            activity.performPause();
            activity.performStop();
        });
    }

    @Test
    @SuppressWarnings("unchecked")
    void selectingNoPrivilegeLeavesTheAdministratorTheSystemSettings() throws Exception {
        DatabaseRoleService roles = ServiceLookup.lookup(DatabaseRoleService.class);
        // The Administrator role as read before the edit, written back in the finally block.
        Role shipped = roles.getAllRoles().stream().filter(r -> r.getName().equals("Administrator")).findFirst().get();
        try {
            fx(() -> {
                SettingsActivity activity = SettingsActivityTest.startActivity();
                Node view = SettingsFileTest.show(activity, UserManagementView.class);
                TableView<Role> roleTable = (TableView<Role>) view.lookup("#RoleTable");
                roleTable.getItems().stream().filter(r -> r.getName().equals("Administrator")).findFirst()
                        .ifPresent(roleTable.getSelectionModel()::select);
                ((Button) view.lookup("#EditRoleButton")).fire();
                TableView<EPrivilege> privileges = (TableView<EPrivilege>) view.lookup("#PrivilegeTable");
                // the second entry of the column's menu: select none
                privileges.getColumns().get(1).getContextMenu().getItems().get(1).fire();
                ((Button) view.lookup("#UpdateRoleButton")).fire();
                activity.performPause();
                activity.performStop();
            });
            Role stored = roles.getAllRoles().stream().filter(r -> r.getName().equals("Administrator")).findFirst().get();
            assertTrue(stored.containsPermission(EPrivilege.AdjustSystemSettings.getKeyName()));
            assertFalse(stored.containsPermission(EPrivilege.AdjustUserSettings.getKeyName()));
        } finally {
            // Runs even when an assertion fails, so the Administrator role is stored back as it
            // was for the tests that follow.
            roles.storeAllRoles(Set.of(shipped));
        }
    }

    @Test
    void passwordOfTheLoggedInUserIsChangedOnlyWithTheCurrentPassword() throws Exception {
        DatabaseUserManagementService users = ServiceLookup.lookup(DatabaseUserManagementService.class);
        // The admin user gets the known password old; the final check reads admin's password, so
        // the view is expected to change this user's.
        User admin = new User();
        admin.setUsername("admin");
        admin.setPassword(PasswordUtils.encryptPassword("old"));
        users.updateLocalUser(admin);
        fx(() -> {
            SettingsActivity activity = SettingsActivityTest.startActivity();
            Node view = SettingsFileTest.show(activity, ChangePasswordView.class);
            Button change = (Button) view.lookup("#ChangePwButton");
            ((TextField) view.lookup("#ConfirmPwField")).setText("wrong");
            ((TextField) view.lookup("#NewPwField")).setText("new1");
            ((TextField) view.lookup("#RetypePwField")).setText("new1");
            // New and retyped passwords match, so the disabled button comes from the wrong current
            // password.
            assertTrue(change.isDisabled());
            ((TextField) view.lookup("#ConfirmPwField")).setText("old");
            change.fire();
            assertTrue(view.lookup("#SuccessLabel").isVisible());
            activity.performPause();
            activity.performStop();
        });
        assertTrue(PasswordUtils.checkPassword("new1", users.getUserByUsername("admin").getPassword()));
    }

    @Test
    void auditLogIsWrittenToTheChosenFile(@TempDir Path dir) throws Exception {
        // A single Login message from admin is stored, so the exported file has a known line to
        // find.
        AuditMessage message = new AuditMessage();
        message.setId("m1");
        message.setTimestamp(ZonedDateTime.now());
        message.setEventType("Login");
        message.setUserName("admin");
        message.setMessage("logged in");
        ServiceLookup.lookup(DatabaseAuditMessageService.class).storeAuditMessage(message);
        fx(() -> {
            SettingsActivity activity = SettingsActivityTest.startActivity();
            // The first text field takes the target directory and the button at index 1 is fired;
            // both positions follow lookupAll's iteration order.
            Node view = SettingsFileTest.show(activity, ExportAuditLogView.class);
            ((TextField) view.lookupAll(".text-field").iterator().next()).setText(dir.toString());
            ((Button) view.lookupAll(".button").toArray()[1]).fire();
            activity.performPause();
            activity.performStop();
        });
        Path file = dir.resolve("auditlog.txt");
        // Waits at most 100 times 50 ms, about 5 s, for the file; if it never appears, the read
        // below throws NoSuchFileException and the test fails.
        for (int i = 0; i < 100 && !Files.exists(file); i++) {
            Thread.sleep(50);
        }
        // A file that exists may still be being written, so a fixed 200 ms more passes before it
        // is read.
        Thread.sleep(200);
        // The expected text has two tabs with nothing between them from Login to admin; on failure
        // the file's content is the message.
        assertTrue(Files.readString(file).contains("Login\t\tadmin"), Files.readString(file));
    }

    /**
     * Scans all windows for a dialog pane and fires the YES button of the first one found. With
     * none open yet, it queues itself again on the JavaFX thread, so it keeps retrying on each
     * pass until a dialog appears, without a limit.
     */
    private static void answerYes() {
        for (Window window : Window.getWindows()) {
            // The instanceof test also rules out the null that a window without a dialog pane
            // gives.
            if (window.getScene().getRoot().lookup(".dialog-pane") instanceof DialogPane) {
                DialogPane pane = (DialogPane) window.getScene().getRoot().lookup(".dialog-pane");
                ((Button) pane.lookupButton(ButtonType.YES)).fire();
                return;
            }
        }
        Platform.runLater(UserManagementViewTest::answerYes);
    }
}
