/*
 * Provides the settings screen for managing local user accounts and editing role privileges, and
 * is shown only to holders of the AdjustSystemSettings privilege. Picking a row in the user or
 * role table sets selectedUser or selectedRole, and their listeners copy that entity into a
 * UserModel or RoleModel, to which the detail controls are bound bidirectionally. The edit buttons
 * switch userEditMode or roleEditMode. These modes lock the matching table and unlock the detail
 * controls until a store or revert action clears them again. onCreate must run before any edit
 * mode is set, because it creates the table and name field that the listeners and actions use.
 * onResume reloads both lists from the local services on each activation.
 */
package ch.schiller.semaft.settings.usermanagement;

import ch.schiller.commons.EnumTranslator;
import ch.schiller.commons.I18N;
import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.commons.service.EServiceType;
import ch.schiller.fx.components.LengthLimitedPasswordField;
import ch.schiller.fx.components.MandatoryTextField;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.fx.components.icon.SchillerIconViewFactory;
import ch.schiller.persistence.database.jpa.impl.DatabaseDepartmentService;
import ch.schiller.persistence.database.jpa.impl.DatabaseUserManagementService;
import ch.schiller.persistence.spi.IRoleService;
import ch.schiller.persistence.spi.IUserManagementService;
import ch.schiller.semaft.base.SemaFTServiceLocator;
import ch.schiller.services.ObservablePrivileges;
import ch.schiller.settings.ESettingsViews;
import ch.schiller.ui.Dialogs;
import ch.schiller.ui.workflow.ActivityView;
import ch.schiller.ui.workflow.Navigator;
import ch.schiller.usermanagement.model.Department;
import ch.schiller.usermanagement.model.EPrivilege;
import ch.schiller.usermanagement.model.ERole;
import ch.schiller.usermanagement.model.Role;
import ch.schiller.usermanagement.model.User;

import java.util.HashSet;
import java.util.Objects;

import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.transformation.SortedList;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Label;
import javafx.scene.control.Separator;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.util.StringConverter;

import org.controlsfx.validation.ValidationResult;
import org.controlsfx.validation.ValidationSupport;
import org.controlsfx.validation.Validator;

public final class UserManagementView extends ActivityView {
    /**
     * CSS style class shared by all four button rows, so they are styled alike.
     */
    private static final String BUTTON_BOX_STYLECLASS = "button-box";
    /**
     * User name that is protected from renaming, role or state changes, and deletion.
     */
    private static final String DEFAULT_USER = "default";

    private final ObservableList<User> users = FXCollections.observableArrayList();
    /**
     * Live view of users ordered by user name, ignoring case, so "anna" sorts before "Bob"; the
     * user table shows this view, and code adds to or removes from users.
     */
    private final SortedList<User> sortedUsers = new SortedList<>(users, (user1, user2) ->
                                                                         user1.getUsername().compareToIgnoreCase(user2.getUsername()));
    private final ObservableList<Role> roles = FXCollections.observableArrayList();
    /**
     * Roles ordered by description, ignoring case; both the role table and the role choice box
     * show this view.
     */
    private final SortedList<Role> sortedRoles = new SortedList<>(roles, (role1, role2) ->
                                                                         role1.getDescription().compareToIgnoreCase(role2.getDescription()));
    /**
     * Bound one-way to the user table's selection in createUserTable, so it cannot be set
     * directly; code changes it through the table's selection model.
     */
    private final ObjectProperty<User> selectedUser = new SimpleObjectProperty<>();
    private final ObjectProperty<Role> selectedRole = new SimpleObjectProperty<>();

    /**
     * True while a user is being created or edited; it locks the user table and unlocks the detail
     * fields and store/revert buttons.
     */
    private final BooleanProperty userEditMode = new SimpleBooleanProperty(false);
    private final BooleanProperty roleEditMode = new SimpleBooleanProperty(false);

    private final UserModel userModel = new UserModel();
    private final RoleModel roleModel = new RoleModel();

    private final ValidationSupport validationSupport = new ValidationSupport();

    private UserTableView userTable;
    private MandatoryTextField userNameField;

    /**
     * Tells storeUser whether to insert a new user or update the selected one; newUserClicked sets
     * it and the edit button clears it.
     */
    private boolean newUser = false;

    public UserManagementView(final Navigator navigator) {
        super(navigator, ESettingsViews.UserManagementView, ESchillerIcon.PATIENTS.createIconLabel());

        // Keeps the detail pane in step with the table. A cleared selection empties the model, and
        // a new selection loads that user and resets its dirty baseline.
        selectedUser.addListener((observable, oldValue, newValue) -> {
            if (newValue == null) {
                userModel.reset();
            }
            else {
                userModel.fillModelWithUser(newValue);
            }
        });

        this.selectedRole.addListener((observable, oldValue, newValue) -> {
            if (newValue == null) {
                this.roleModel.reset();
            }
            else {
                this.roleModel.fillModelWithRole(newValue);
            }
        });

        // Moves focus to the name field when editing starts, for both new and existing users;
        // relies on onCreate having created userNameField.
        this.userEditMode.addListener((observable, oldValue, newValue) -> {
            if (newValue) {
                this.userNameField.requestFocus();
            }
        });

        // The whole view stays disabled while the privilege observable reports false, and it
        // follows later privilege changes.
        this.disableProperty()
            .bind(ServiceLookup.lookup(ObservablePrivileges.class).get(EPrivilege.AdjustSystemSettings).not());
    }

    @Override
    protected Region onCreate() {
        final Separator separator = new Separator();
        final GridPane grid = new GridPane();

        grid.setId("UserManagementPane");
        grid.getStyleClass().add("user-management-view");
        grid.addRow(0,
                    this.createTitleLabel(I18N.translate(UserManagementView.class, "UserManagementView.Users.Text")),
                    this.createTitleLabel(I18N.translate(UserManagementView.class, "UserManagementView.UserDetail.Text")));
        this.userTable = this.createUserTable();
        grid.addRow(1, this.userTable, this.createUserDetailGrid());
        grid.addRow(2, this.createUserTableButtonBox(), this.createUserDetailButtonBox());
        grid.addRow(3, separator);
        GridPane.setColumnSpan(separator, 2);
        grid.addRow(4,
                    this.createTitleLabel(I18N.translate(UserManagementView.class, "UserManagementView.Roles.Text")),
                    this.createTitleLabel(I18N.translate(UserManagementView.class, "UserManagementView.Privileges.Text")));
        grid.addRow(5, this.createRolesTable(), this.createPrivilegesTable());
        grid.addRow(6, this.createRolesButtonBox(), this.createPrivilegesButtonBox());

        final ColumnConstraints col1 = new ColumnConstraints();
        col1.setPercentWidth(50);
        final ColumnConstraints col2 = new ColumnConstraints();
        col2.setPercentWidth(50);

        grid.getColumnConstraints().addAll(col1, col2);

        return grid;
    }

    @Override
    public void onResume() {
        // Replaces both lists with fresh data from the local services, so changes made elsewhere
        // appear each time the view is resumed.
        super.onResume();

        this.users.clear();
        this.users.addAll(SemaFTServiceLocator.getService(IUserManagementService.class, EServiceType.Local).getAllUsers());

        this.roles.clear();
        this.roles.addAll(SemaFTServiceLocator.getService(IRoleService.class, EServiceType.Local).getAllRoles());
    }

    /**
     * Validation rule for the name field, returning true when the name must be rejected.
     */
    private boolean isUserNameInvalid(final String userName) {
        // Leaving the selected user's own name unchanged is not a clash with itself.
        // newUserClicked clears the selection so that this shortcut does not apply to new users.
        if (this.selectedUser.get() != null && Objects.equals(userName, this.selectedUser.get().getUsername())) {
            return false;
        }

        // A name is rejected when another user already has it or it contains a space. For example,
        // "anna" fails if user "anna" exists, and "an na" always fails.
        return (SemaFTServiceLocator.getService(IUserManagementService.class, EServiceType.Local).getUserByUsername(userName) != null) ||
               userName.contains(" ");
    }

    private Label createTitleLabel(final String text) {
        final Label label = new Label(text);
        label.getStyleClass().add("title-label");
        return label;
    }

    private GridPane createUserDetailGrid() {
        // Error markers only show while editing, so a freshly loaded user is not shown with
        // errors.
        this.validationSupport.errorDecorationEnabledProperty().bind(this.userEditMode);
        final Label userNameLabel = new Label(I18N.translate(UserManagementView.class, "UserManagementView.UserName.Text"));
        // Called by ValidationSupport with each new value of the name field; the flag comes from
        // isUserNameInvalid.
        final Validator<String> userNameValidation = (control, newValue) -> ValidationResult.fromErrorIf(control,
                                                                                                         I18N.translate(UserManagementView.class,
                                                                                                                        "UserManagementView.InvalidUserName.Text"),
                                                                                                         this.isUserNameInvalid(newValue));
        this.userNameField = new MandatoryTextField(this.validationSupport, 32, userNameValidation);
        this.userNameField.setId("UserNameField");
        // The name can be typed only in edit mode and never for the protected default user.
        this.userNameField.editableProperty().bind(this.userEditMode.and(this.userModel.userNameProperty().isNotEqualTo(DEFAULT_USER)));
        this.userModel.userNameProperty().bindBidirectional(this.userNameField.validatedTextProperty());

        final Label passwordLabel = new Label(I18N.translate(UserManagementView.class, "UserManagementView.Password.Text"));
        final LengthLimitedPasswordField passwordField = new LengthLimitedPasswordField();
        passwordField.setId("PasswordField");
        passwordField.editableProperty().bind(this.userEditMode);
        passwordField.passwordProperty().bind(this.userModel.storedPasswordProperty());
        // Both password fields start empty after a user is loaded, because UserModel clears them;
        // an empty entry keeps the stored password when saving.
        this.userModel.passwordProperty().bindBidirectional(passwordField.textProperty());

        final Label retypePasswordLabel = new Label(I18N.translate(UserManagementView.class, "UserManagementView.RetypePassword.Text"));
        final LengthLimitedPasswordField retypePasswordField = new LengthLimitedPasswordField();
        retypePasswordField.setId("RetypePasswordField");
        retypePasswordField.editableProperty().bind(this.userEditMode);
        retypePasswordField.passwordProperty().bind(this.userModel.storedPasswordProperty());
        this.userModel.retypePasswordProperty().bindBidirectional(retypePasswordField.textProperty());

        // Compares the live texts of both password fields. It is registered on the retype field
        // only, so it is rechecked when that field changes, and the store button's own equality
        // check covers edits to the first field.
        final Validator<String> pwValidator = (control, value) ->
                                                  ValidationResult.fromErrorIf(control,
                                                                               I18N.translate(UserManagementView.class,
                                                                                              "UserManagementView.PasswordMatchError.Text"),
                                                                               !Objects.equals(passwordField.getText(),
                                                                                               retypePasswordField.getText()));
        this.validationSupport.registerValidator(retypePasswordField, false, pwValidator);

        final Label roleLabel = new Label(I18N.translate(UserManagementView.class, "UserManagementView.Role.Text"));
        final ChoiceBox<Role> roleBox = new ChoiceBox<>(this.sortedRoles);
        roleBox.setId("RoleChoiceBox");
        // The role and the enabled flag stay fixed for the default user, like its name.
        roleBox.disableProperty().bind(this.userEditMode.not().or(this.userModel.userNameProperty().isEqualTo(DEFAULT_USER)));
        // Displays each role as the translated text of its ERole type instead of its toString.
        roleBox.setConverter(new RoleConverter());
        this.userModel.roleProperty().bindBidirectional(roleBox.valueProperty());

        final Label enabledLabel = new Label(I18N.translate(UserManagementView.class, "UserManagementView.Enabled.Text"));
        final CheckBox enabledCheckBox = new CheckBox();
        enabledCheckBox.setId("EnabledCheckBox");
        enabledCheckBox.disableProperty().bind(this.userEditMode.not().or(this.userModel.userNameProperty().isEqualTo(DEFAULT_USER)));
        this.userModel.enabledProperty().bindBidirectional(enabledCheckBox.selectedProperty());

        final GridPane grid = new GridPane();
        grid.getStyleClass().add("user-detail-grid");
        grid.addRow(0, userNameLabel, this.userNameField);
        grid.addRow(1, passwordLabel, passwordField);
        grid.addRow(2, retypePasswordLabel, retypePasswordField);
        grid.addRow(3, roleLabel, roleBox);
        grid.addRow(4, enabledLabel, enabledCheckBox);

        final ColumnConstraints col1 = new ColumnConstraints();
        col1.setHgrow(Priority.NEVER);

        final ColumnConstraints col2 = new ColumnConstraints();
        col2.setHgrow(Priority.ALWAYS);

        grid.getColumnConstraints().addAll(col1,
                                           col2);

        return grid;
    }

    private UserTableView createUserTable() {
        final UserTableView table = new UserTableView(this.sortedUsers);
        // Locking the table while editing keeps the selection, and with it the edited user, from
        // changing mid-edit.
        table.disableProperty().bind(this.userEditMode);
        this.selectedUser.bind(table.getSelectionModel().selectedItemProperty());
        return table;
    }

    private RoleTableView createRolesTable() {
        final RoleTableView table = new RoleTableView(this.sortedRoles);
        table.disableProperty().bind(this.roleEditMode);
        // Same one-way binding as for users: the role table's selection drives selectedRole and
        // its listener fills roleModel.
        this.selectedRole.bind(table.getSelectionModel().selectedItemProperty());
        return table;
    }

    private PrivilegeTableView createPrivilegesTable() {
        // The privilege table shares roleModel and roleEditMode, so it shows the selected role's
        // privileges and can be edited only in role edit mode.
        return new PrivilegeTableView(this.roleModel, this.roleEditMode);
    }

    private HBox createUserTableButtonBox() {
        final Button newUserButton = new Button(null, SchillerIconViewFactory.createGlyph(ESchillerIcon.PLUS));
        newUserButton.setId("NewUserButton");
        newUserButton.disableProperty().bind(this.userEditMode);
        newUserButton.setOnAction(event -> this.newUserClicked());

        final Button editUserButton = new Button(null, SchillerIconViewFactory.createGlyph(ESchillerIcon.EDIT));
        editUserButton.setId("EditUserButton");
        // Editing needs a selected user and is blocked while an edit is already open.
        editUserButton.disableProperty().bind(this.userEditMode.or(this.selectedUser.isNull()));
        editUserButton.setOnAction(event -> {
            // Marks this edit as an update so storeUser writes the selected user rather than a new
            // one.
            this.newUser = false;
            this.userEditMode.set(true);
        });

        final Button deleteUserButton = new Button(null, SchillerIconViewFactory.createGlyph(ESchillerIcon.TRASH));
        deleteUserButton.setId("DeleteUserButton");
        // Recomputed whenever userEditMode or selectedUser changes. Deletion is blocked in edit
        // mode, with no selection, or for the default user.
        deleteUserButton.disableProperty().bind(Bindings.createBooleanBinding(() -> {
                                                                                  final boolean isEditMode = this.userEditMode.get();
                                                                                  final User user = this.selectedUser.get();

                                                                                  return isEditMode ||
                                                                                         user == null ||
                                                                                         Objects.equals(user.getUsername(), DEFAULT_USER);
                                                                              },
                                                                              this.userEditMode,
                                                                              this.selectedUser));
        // Only a YES answer deletes. The user is removed from the database first and then from the
        // list, which also removes it from the table.
        deleteUserButton.setOnAction(event -> {
            Dialogs.showConfirmation(I18N.translate(UserManagementView.class, "UserManagementView.DeleteUser.Title"),
                                     I18N.translate(UserManagementView.class,
                                                    "UserManagementView.DeleteUser.Text",
                                                    this.selectedUser.get().getUsername()),
                                     "ConfirmDeleteUserDialog")
                    .filter(response -> response.getButtonData() == ButtonBar.ButtonData.YES)
                    .ifPresent(response -> {
                        SemaFTServiceLocator.getService(DatabaseUserManagementService.class, EServiceType.Local)
                                .deleteUser(this.selectedUser.get());
                        this.users.remove(this.selectedUser.get());
                    });
        });

        final HBox box = new HBox(newUserButton, editUserButton, deleteUserButton);
        box.getStyleClass().add(BUTTON_BOX_STYLECLASS);
        return box;
    }

    private HBox createUserDetailButtonBox() {
        final Button storeUserButton = new Button(null, SchillerIconViewFactory.createGlyph(ESchillerIcon.SAVE));
        storeUserButton.setId("StoreUserButton");
        // An empty password field keeps the stored password; otherwise both entries must match
        storeUserButton.disableProperty().bind(this.userEditMode.and(this.userModel.userNameProperty().isNotEmpty()).and(Bindings.when(this.userModel.passwordProperty()
                .isEmpty())
                .then(this.userModel.storedPasswordProperty().isNotEmpty())
                .otherwise(this.userModel.passwordProperty().isNotEmpty()
                        .and(this.userModel.passwordProperty().isEqualTo(this.userModel.retypePasswordProperty()))))
                .and(this.userModel.roleProperty().isNotNull())
                .and(this.userModel.dirtyBinding())
                .and(this.validationSupport.invalidProperty().not())
                .not());
        storeUserButton.setOnAction(event -> this.storeUser());

        final Button revertUserButton = new Button(null, SchillerIconViewFactory.createGlyph(ESchillerIcon.ROTATE_LEFT));
        revertUserButton.setId("RevertUserButton");
        // Reverting is offered only while a user edit is open.
        revertUserButton.disableProperty().bind(this.userEditMode.not());
        revertUserButton.setOnAction(event -> this.revertUser());

        final HBox box = new HBox(storeUserButton, revertUserButton);
        box.getStyleClass().add(BUTTON_BOX_STYLECLASS);
        return box;
    }

    private HBox createRolesButtonBox() {
        final Button editRoleButton = new Button(null, SchillerIconViewFactory.createGlyph(ESchillerIcon.EDIT));
        editRoleButton.setId("EditRoleButton");
        // Like the user edit button, this needs a selection and no open role edit; there is no
        // button for creating or deleting roles.
        editRoleButton.disableProperty().bind(this.roleEditMode.or(this.selectedRole.isNull()));
        editRoleButton.setOnAction(event -> this.roleEditMode.set(true));

        final HBox box = new HBox(editRoleButton);
        box.getStyleClass().add(BUTTON_BOX_STYLECLASS);
        return box;
    }

    private HBox createPrivilegesButtonBox() {
        final Button updateRoleButton = new Button(null, SchillerIconViewFactory.createGlyph(ESchillerIcon.SAVE));
        updateRoleButton.setId("UpdateRoleButton");
        // Saving a role needs role edit mode and a change in roleModel.
        updateRoleButton.disableProperty().bind(this.roleEditMode.and(this.roleModel.dirtyProperty()).not());
        updateRoleButton.setOnAction(event -> {
            // Writes the model into the selected role and puts the result at that role's index in
            // the list. The whole role list is then stored as a set in one call.
            final Role role = this.roleModel.fillRoleWithModel(this.selectedRole.get());
            this.roles.set(this.roles.indexOf(this.selectedRole.get()), role);
            SemaFTServiceLocator.getService(IRoleService.class, EServiceType.Local).storeAllRoles(new HashSet<>(this.roles));

            this.roleEditMode.set(false);
        });

        final Button revertRoleButton = new Button(null, SchillerIconViewFactory.createGlyph(ESchillerIcon.ROTATE_LEFT));
        revertRoleButton.setId("RevertRoleButton");
        revertRoleButton.disableProperty().bind(this.roleEditMode.not());
        revertRoleButton.setOnAction(event -> {
            // Reloads the model from the selected role, which drops the unsaved privilege changes.
            this.roleModel.fillModelWithRole(this.selectedRole.get());
            this.roleEditMode.set(false);
        });

        final HBox box = new HBox(updateRoleButton, revertRoleButton);
        box.getStyleClass().add(BUTTON_BOX_STYLECLASS);
        return box;
    }

    private void storeUser() {
        // The new-user path builds a fresh User from the model. It looks up a department and
        // throws IllegalStateException if none is found, so nothing is saved in that case. It then
        // attaches the department, persists the user, and adds it to the list.
        if (this.newUser) {
            final User user = this.userModel.fillUserWithModel(new User());
            final Department department = ServiceLookup.lookup(DatabaseDepartmentService.class).getDepartmentByIdentifier("");

            if (department == null) {
                throw new IllegalStateException("Department 'default' not found");
            }

            user.addDepartment(department, true);
            SemaFTServiceLocator.getService(DatabaseUserManagementService.class, EServiceType.Local).updateLocalUser(user);
            this.users.add(user);
            // Selecting the stored user refills the detail pane from it, as after an edit.
            this.userTable.getSelectionModel().select(user);
        }
        else {
            // The update path writes the model back into the selected User instance and persists
            // it. It then reloads the whole list from the service and reselects the user in the
            // reloaded list, which refills the detail pane.
            final User user = this.userModel.fillUserWithModel(this.selectedUser.get());
            SemaFTServiceLocator.getService(DatabaseUserManagementService.class, EServiceType.Local).updateLocalUser(user);
            this.users.clear();
            this.users.addAll(SemaFTServiceLocator.getService(IUserManagementService.class, EServiceType.Local).getAllUsers());
            this.userTable.getSelectionModel().select(user);
        }

        // Leaving edit mode last unlocks the table and buttons only after the list and selection
        // are settled.
        this.userEditMode.set(false);
    }

    private void revertUser() {
        // Clears the model, then reloads the selected user's saved values. After a cancelled new
        // user nothing is selected, so the pane stays empty.
        this.userModel.reset();
        if (this.selectedUser.get() != null) {
            this.userModel.fillModelWithUser(this.selectedUser.get());
        }

        this.userEditMode.set(false);
    }

    private void newUserClicked() {
        // The table selection is cleared so name validation does not compare against a
        // previously selected user. The newUser flag makes storeUser insert rather than update.
        this.userTable.getSelectionModel().clearSelection();
        // A blank User becomes the model's clean baseline, so the store button needs real input
        // before it enables.
        this.userModel.fillModelWithUser(new User());
        this.newUser = true;
        this.userEditMode.set(true);
    }

    /**
     * Display-only converter for the role choice box, which never turns text back into a role.
     */
    public final class RoleConverter extends StringConverter<Role> {
        @Override
        public String toString(final Role role) {
            // An empty choice box value is shown as "".
            if (role == null) {
                return "";
            }
            return EnumTranslator.translate(ERole.getTypeByRole(role.getName()));
        }

        @Override
        public Role fromString(final String string) {
            // Never called, because the choice box does not parse typed text.
            throw new UnsupportedOperationException();
        }
    }
}
