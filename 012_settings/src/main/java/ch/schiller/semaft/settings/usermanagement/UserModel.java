/*
 * Holds an editable copy of one user's fields for the detail pane, with JavaFX properties that the
 * view binds to its controls. DirtyFlagSupport tracks changes to userName, password, role and
 * enabled, while storedPassword and retypePassword are left out of that tracking.
 * fillModelWithUser loads a user and makes that the clean baseline. fillUserWithModel writes the
 * values back and hashes a password only when one was newly typed.
 */
package ch.schiller.semaft.settings.usermanagement;

import ch.schiller.commons.codec.PasswordUtils;
import ch.schiller.ui.DirtyFlagSupport;
import ch.schiller.usermanagement.model.EUserState;
import ch.schiller.usermanagement.model.Role;
import ch.schiller.usermanagement.model.User;

import javafx.beans.binding.BooleanExpression;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyStringProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

public final class UserModel {
    private final DirtyFlagSupport dirtySupport = new DirtyFlagSupport();
    private final StringProperty userName = this.dirtySupport.include(new SimpleStringProperty(null, "userName"));
    /**
     * Holds the user's saved password value as loaded. It is not dirty-tracked, so loading it
     * never marks the model changed, and it is copied back unchanged when no new password is
     * typed.
     */
    private final StringProperty storedPassword = new SimpleStringProperty(null, "storedPassword");
    private final StringProperty password = this.dirtySupport.include(new SimpleStringProperty(null, "password"));
    /**
     * Only used to compare against password, so it is not dirty-tracked.
     */
    private final StringProperty retypePassword = new SimpleStringProperty(null, "retypePassword");
    private final ObjectProperty<Role> role = this.dirtySupport.include(new SimpleObjectProperty<>(null, "role"));
    private final BooleanProperty enabled = this.dirtySupport.include(new SimpleBooleanProperty(null, "enabled"));

    public void fillModelWithUser(final User user) {
        this.userName.set(user.getUsername());
        this.storedPassword.set(user.getPassword());
        // The entries typed for the user shown before are not this user's.
        this.password.set(null);
        this.retypePassword.set(null);
        this.role.set(user.getMasterRole());
        this.enabled.set(user.getUserState() == EUserState.Enabled);

        // Must run after all the sets above, so that loading a user does not count as an unsaved
        // change.
        this.dirtySupport.reset();
    }

    public User fillUserWithModel(final User user) {
        user.setUsername(this.userName.get());
        // A password counts as changed only when its property is dirty. In that case the typed
        // text is hashed by PasswordUtils; otherwise the stored value is kept.
        if (this.dirtySupport.isPropertyDirty(this.password)) {
            user.setPassword(PasswordUtils.encryptPassword(this.password.get()));
        }
        else {
            user.setPassword(this.storedPassword.get());
        }
        // Clears all existing roles so the user ends up with exactly one role, the chosen one,
        // added with the flag true.
        user.resetUserroles();
        user.addRole(this.role.get(), true);
        user.setUserState(this.enabled.get() ? EUserState.Enabled : EUserState.Disabled);

        return user;
    }

    public StringProperty userNameProperty() {
        return this.userName;
    }

    public ReadOnlyStringProperty storedPasswordProperty() {
        return this.storedPassword;
    }


    public StringProperty passwordProperty() {
        return this.password;
    }

    public StringProperty retypePasswordProperty() {
        return this.retypePassword;
    }

    public ObjectProperty<Role> roleProperty() {
        return this.role;
    }

    public BooleanProperty enabledProperty() {
        return this.enabled;
    }

    /**
     * Changes when any of the four tracked properties differs from the baseline set by the last
     * fillModelWithUser; the view's store button relies on it.
     */
    public BooleanExpression dirtyBinding() {
        return this.dirtySupport.dirtyFlagProperty();
    }

    /**
     * Empties every field and sets enabled to false, but does not call dirtySupport.reset(), so
     * the dirty baseline is left as it was.
     */
    public void reset() {
        this.userName.set(null);
        this.storedPassword.set(null);
        this.password.set(null);
        this.retypePassword.set(null);
        this.role.set(null);
        this.enabled.set(false);
    }
}
