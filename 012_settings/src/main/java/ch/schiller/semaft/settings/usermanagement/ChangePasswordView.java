/*
 * A settings screen that lets the logged-in user change their own password in three steps: current
 * password, new password, and the new password again. Each step's validity is a boolean property
 * bound to the field texts, and each property gates the next field or the save button, so the
 * fields can only be completed in order. The user is fetched from the user management service on
 * resume and again after a successful change, so the current-password check always compares
 * against the stored password. A success label appears after a change and any further typing hides
 * it. A persistence failure is logged and shown in an error dialog.
 */
package ch.schiller.semaft.settings.usermanagement;

import ch.schiller.commons.I18N;
import ch.schiller.commons.codec.PasswordUtils;
import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.persistence.spi.IUserManagementService;
import ch.schiller.persistence.spi.exceptions.PersistenceException;
import ch.schiller.security.simple.ISecuritySubject;
import ch.schiller.semaft.base.SemaFTServiceLocator;
import ch.schiller.settings.ESettingsViews;
import ch.schiller.ui.Dialogs;
import ch.schiller.ui.UIUtils;
import ch.schiller.ui.workflow.ActivityView;
import ch.schiller.ui.workflow.Navigator;
import ch.schiller.usermanagement.model.User;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.ObjectBinding;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.geometry.Orientation;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.PasswordField;
import javafx.scene.control.Separator;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ChangePasswordView extends ActivityView {

    private static final Logger LOG = LoggerFactory.getLogger(ChangePasswordView.class);

    /**
     * The logged-in user as last loaded by updateCurrentUser; both the name label and the
     * current-password check read from it.
     */
    private final ObjectProperty<User> currentUser;
    /**
     * True while the typed current password matches the stored one; it enables the new and retype
     * fields.
     */
    private final BooleanProperty confirmPwValid;
    /**
     * True when the new password is non-empty, differs from the typed current password and the
     * current password is valid.
     */
    private final BooleanProperty newPwValid;
    /**
     * True when the retyped password is non-empty, equals the new one and the new one is valid; it
     * alone enables the save button.
     */
    private final BooleanProperty retypePwValid;
    /**
     * Drives the visibility of the success label; cleared by any edit, by a failed change and on
     * resume.
     */
    private final BooleanProperty success;

    public ChangePasswordView(Navigator navigator) {
        super(navigator, ESettingsViews.ChangePasswordView, ESchillerIcon.LOCK.createIconLabel());
        currentUser = new SimpleObjectProperty<User>();
        confirmPwValid = new SimpleBooleanProperty();
        newPwValid = new SimpleBooleanProperty();
        retypePwValid = new SimpleBooleanProperty();
        success = new SimpleBooleanProperty();
    }

    @Override
    protected Region onCreate() {
        Label currentUserLabel = new Label(I18N.translate(ChangePasswordView.class, "ChangePasswordView.CurrentUser.Text"));
        Label confirmPwLabel = new Label(I18N.translate(ChangePasswordView.class, "ChangePasswordView.ConfirmPassword.Text"));
        Label newPwLabel = new Label(I18N.translate(ChangePasswordView.class, "ChangePasswordView.NewPassword.Text"));
        Label retypePwLabel = new Label(I18N.translate(ChangePasswordView.class, "ChangePasswordView.RetypePassword.Text"));

        Label successLabel = new Label(I18N.translate(ChangePasswordView.class, "ChangePasswordView.PasswordChangeSuccess.Text"));
        successLabel.setId("SuccessLabel");
        successLabel.getStyleClass().add("info-label");
        successLabel.getStyleClass().add("success-label");
        successLabel.visibleProperty().bind(success);

        Label currentUserField = new Label();
        currentUserField.setId("CurrentUserField");
        // The binding depends on currentUser, so the shown name updates whenever a reloaded user
        // replaces it.
        currentUserField.textProperty().bind(Bindings.createStringBinding(() -> currentUser.get().getUsername(), currentUser));

        PasswordField confirmPwField = new PasswordField();
        confirmPwField.setId("ConfirmPwField");
        // Any edit hides the success message, so it only ever refers to the last completed change.
        confirmPwField.textProperty().addListener((observable, oldValue, newValue) -> success.set(false));

        PasswordField newPwField = new PasswordField();
        newPwField.setId("NewPwField");
        newPwField.textProperty().addListener((observable, oldValue, newValue) -> success.set(false));
        // Locked until the current password has been verified.
        newPwField.disableProperty().bind(confirmPwValid.not());

        PasswordField retypePwField = new PasswordField();
        retypePwField.setId("RetypePwField");
        retypePwField.textProperty().addListener((observable, oldValue, newValue) -> success.set(false));
        retypePwField.disableProperty().bind(confirmPwValid.not());

        Button changePwButton = new Button(I18N.translate(ChangePasswordView.class, "ChangePasswordView.ChangePassword.Text"), ESchillerIcon.SAVE.createIconLabel());
        changePwButton.setId("ChangePwButton");
        // Because the validity properties are chained, retypePwValid being true implies that all
        // three inputs are valid.
        changePwButton.disableProperty().bind(retypePwValid.not());
        changePwButton.setOnAction(event -> {
            try {
                // Sends the username with the old and new plain texts. If PersistenceException is
                // thrown, the steps below are skipped and the fields keep their contents.
                SemaFTServiceLocator.getService(IUserManagementService.class).changePassword(currentUser.get().getUsername(), confirmPwField.getText(), newPwField.getText());
                // The clears fire the text listeners, which set success to false, so success must
                // be set to true only after all three clears or the message would be hidden again
                // at once.
                confirmPwField.clear();
                newPwField.clear();
                retypePwField.clear();
                success.set(true);
                // Reloads the user so the stored password used by confirmPwValid reflects the new
                // password.
                updateCurrentUser();
            } catch (PersistenceException ex) {
                LOG.error("Changing password failed", ex);
                Dialogs.showError(I18N.translate(ChangePasswordView.class, "ChangePasswordView.ChangePasswordFailed.Title"), I18N.translate(ChangePasswordView.class, "ChangePasswordView.ChangePasswordFailed.Text"), "PasswordChangeFailedDialog");
                success.set(false);
            }
        });

        Label confirmPwValidLabel = new Label();
        confirmPwValidLabel.setId("ConfirmPwValidLabel");
        confirmPwValidLabel.graphicProperty().bind(createGraphicBinding(confirmPwValid));
        // The indicator only shows once something is typed, so an empty field shows neither a
        // check nor a cross.
        confirmPwValidLabel.visibleProperty().bind(confirmPwField.textProperty().isNotEmpty());

        Label newPwValidLabel = new Label();
        newPwValidLabel.setId("NewPwValidLabel");
        newPwValidLabel.graphicProperty().bind(createGraphicBinding(newPwValid));
        newPwValidLabel.visibleProperty().bind(newPwField.textProperty().isNotEmpty());

        Label retypePwValidLabel = new Label();
        retypePwValidLabel.setId("RetypePwValidLabel");
        retypePwValidLabel.graphicProperty().bind(createGraphicBinding(retypePwValid));
        retypePwValidLabel.visibleProperty().bind(retypePwField.textProperty().isNotEmpty());

        // Recomputed on every keystroke and whenever currentUser is replaced, so a reload
        // re-checks the typed text against the new stored password.
        confirmPwValid.bind(Bindings.createBooleanBinding(() -> PasswordUtils.checkPassword(confirmPwField.getText(), currentUser.get().getPassword()), confirmPwField.textProperty(), currentUser));
        // Example: with current password "abc" confirmed, typing "abc" as new gives false because
        // it equals the current one, while "xyz" gives true.
        newPwValid.bind(newPwField.textProperty().isNotEmpty().and(newPwField.textProperty().isNotEqualTo(confirmPwField.textProperty())).and(confirmPwValid));
        // If the current-password field is edited and stops matching, confirmPwValid turns false
        // and the whole chain turns false with it.
        retypePwValid.bind(retypePwField.textProperty().isNotEmpty().and(retypePwField.textProperty().isEqualTo(newPwField.textProperty())).and(newPwValid));

        GridPane grid = new GridPane();
        grid.getStyleClass().add("settings-view-grid");
        // Three columns: label, field (the only one that grows) and validity indicator.
        grid.getColumnConstraints().addAll(UIUtils.newColConstraint(Priority.NEVER), UIUtils.newColConstraint(Priority.ALWAYS), UIUtils.newColConstraint(Priority.NEVER));
        HBox box = new HBox(changePwButton, successLabel);
        box.getStyleClass().add("settings-view-hbox");
        int rowIdx = 0;
        grid.addRow(rowIdx++, currentUserLabel, currentUserField);
        grid.addRow(rowIdx++, confirmPwLabel, confirmPwField, confirmPwValidLabel);
        grid.addRow(rowIdx++, newPwLabel, newPwField, newPwValidLabel);
        grid.addRow(rowIdx++, retypePwLabel, retypePwField, retypePwValidLabel);
        // The empty label fills the first column so the button box lines up under the fields.
        grid.addRow(rowIdx++, new Label(), box);

        VBox vbox = new VBox();
        vbox.getStyleClass().add("settings-view-vbox");
        vbox.getChildren().addAll(new Separator(Orientation.HORIZONTAL), grid, new Separator(Orientation.HORIZONTAL));
        return vbox;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears any success message left from an earlier visit before the user is reloaded.
        success.set(false);
        updateCurrentUser();
    }

    private void updateCurrentUser() {
        // Resolves the principal of the security subject to a user through the user management
        // service.
        currentUser.set(SemaFTServiceLocator.getService(IUserManagementService.class).getUserByUsername(ServiceLookup.lookup(ISecuritySubject.class).getPrincipal()));

    }

    private ObjectBinding<Node> createGraphicBinding(final BooleanProperty property) {
        // Each call creates its own check and cross icons. A JavaFX node can have only one parent,
        // so the three indicator labels cannot share icon nodes.
        return Bindings.when(property).then(ESchillerIcon.CHECK.createIconLabel()).otherwise(ESchillerIcon.TIMES.createIconLabel());
    }
}
