package ch.schiller.semaft.settings.usermanagement;

import static ch.schiller.semaft.settings.SettingsTestSupport.fx;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.persistence.database.jpa.impl.DatabaseRoleService;
import ch.schiller.persistence.database.jpa.impl.DatabaseUserManagementService;
import ch.schiller.semaft.settings.SettingsTestSupport;
import ch.schiller.semaft.settings.settings.SettingsActivity;
import ch.schiller.semaft.settings.settings.SettingsActivityTest;
import ch.schiller.semaft.settings.settings.SettingsFileTest;
import ch.schiller.usermanagement.model.Role;
import ch.schiller.usermanagement.model.User;
import ch.schiller.commons.codec.PasswordUtils;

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

class UserManagementViewTest {

    @BeforeAll
    static void setUp() throws Exception {
        SettingsActivityTest.setUp();
        SettingsTestSupport.database();
        ServiceLookup.lookup(DatabaseRoleService.class).storeAllRoles(Set.of(new Role("Physician", "Physicians")));
    }

    @Test
    @SuppressWarnings("unchecked")
    void localUserIsCreatedStoredAndDeleted() throws Exception {
        DatabaseUserManagementService users = ServiceLookup.lookup(DatabaseUserManagementService.class);
        fx(() -> {
            SettingsActivity activity = SettingsActivityTest.startActivity();
            Node view = SettingsFileTest.show(activity, UserManagementView.class);
            ((Button) view.lookup("#NewUserButton")).fire();
            ((TextField) view.lookup("#UserNameField")).setText("jdoe");
            ((TextField) view.lookup("#PasswordField")).setText("secret");
            ((TextField) view.lookup("#RetypePasswordField")).setText("secret");
            ChoiceBox<Role> roles = (ChoiceBox<Role>) view.lookup("#RoleChoiceBox");
            roles.setValue(roles.getItems().get(0));
            ((Button) view.lookup("#StoreUserButton")).fire();
        });
        User stored = users.getUserByUsername("jdoe");
        assertEquals("Physician", stored.getMasterRole().getName());
        assertTrue(PasswordUtils.checkPassword("secret", stored.getPassword()));

        fx(() -> {
            SettingsActivity activity = SettingsActivityTest.startActivity();
            Node view = SettingsFileTest.show(activity, UserManagementView.class);
            TableView<User> table = (TableView<User>) view.lookup(".table-view");
            table.getItems().stream().filter(u -> u.getUsername().equals("jdoe")).findFirst()
                    .ifPresent(table.getSelectionModel()::select);
            Platform.runLater(UserManagementViewTest::answerYes);
            ((Button) view.lookup("#DeleteUserButton")).fire();
            activity.performPause();
            activity.performStop();
        });
        assertNull(users.getUserByUsername("jdoe"));
    }

    private static void answerYes() {
        for (Window window : Window.getWindows()) {
            if (window.getScene().getRoot().lookup(".dialog-pane") instanceof DialogPane) {
                DialogPane pane = (DialogPane) window.getScene().getRoot().lookup(".dialog-pane");
                ((Button) pane.lookupButton(ButtonType.YES)).fire();
                return;
            }
        }
        Platform.runLater(UserManagementViewTest::answerYes);
    }
}
