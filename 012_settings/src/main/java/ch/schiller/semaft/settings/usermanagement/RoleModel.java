/*
 * Holds the editing state for one role's privileges: the privileges offered for editing, a view of
 * them sorted by translated name, the set loaded from the role and the set being edited.
 * fillModelWithRole loads both sets from a Role, and the table views change only the selected set.
 * The dirty flag is true while the two sets differ. fillRoleWithModel writes the selected set back
 * as the role's permissions. The role type is derived from the role's name.
 */
package ch.schiller.semaft.settings.usermanagement;

import ch.schiller.commons.EnumTranslator;
import ch.schiller.usermanagement.model.EPrivilege;
import ch.schiller.usermanagement.model.ERole;
import ch.schiller.usermanagement.model.Permission;
import ch.schiller.usermanagement.model.Role;

import java.util.HashSet;
import java.util.Set;

import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.ObservableSet;
import javafx.collections.transformation.SortedList;

public final class RoleModel {

    private final ObservableList<EPrivilege> availablePrivileges;
    private final SortedList<EPrivilege> sortedPrivileges;
    private final ObservableSet<EPrivilege> initialPrivileges;
    private final ObservableSet<EPrivilege> selectedPrivileges;

    private final ObjectProperty<ERole> roleType;
    private final BooleanProperty dirty;

    public RoleModel() {
        availablePrivileges = FXCollections.observableArrayList(EPrivilege.values());
        // Orders by translated name, ignoring case. The sorted list follows its source, so the
        // removals below also drop out of it.
        sortedPrivileges = new SortedList<>(availablePrivileges, (p1, p2) -> {
            final String pn1 = EnumTranslator.translate(p1);
            final String pn2 = EnumTranslator.translate(p2);
            return pn1.compareToIgnoreCase(pn2);
        });
        initialPrivileges = FXCollections.observableSet();
        selectedPrivileges = FXCollections.observableSet();
        roleType = new SimpleObjectProperty<>();
        dirty = new SimpleBooleanProperty();
        // These privileges are not offered for editing
        availablePrivileges.removeAll(EPrivilege.AddWorkitem, EPrivilege.AssignRecording, EPrivilege.RestoreDefaultUser, EPrivilege.ServerExportManually, EPrivilege.UpdateSystem, EPrivilege.UnlockRecording, EPrivilege.AdjustPDFGeneration, EPrivilege.AdjustPrintingSettings);
        // Changes to either set trigger a recompute.
        dirty.bind(Bindings.createBooleanBinding(() -> !initialPrivileges.equals(selectedPrivileges), selectedPrivileges, initialPrivileges));
    }

    /**
     * Only privileges in the available list are checked against the role, so permissions outside
     * that list end up in neither set.
     */
    public void fillModelWithRole(final Role role) {
        // Both sets are emptied before refilling, so nothing from a previously loaded role
        // remains.
        initialPrivileges.clear();
        selectedPrivileges.clear();
        for (EPrivilege p : availablePrivileges) {
            if (role.containsPermission(p.getKeyName())) {
                initialPrivileges.add(p);
            }
        }
        // Copying after the initial set is complete leaves both sets equal, so dirty ends as
        // false.
        selectedPrivileges.addAll(initialPrivileges);
        // The role type is looked up from the role name and is read by PrivilegeTableView to lock
        // AdjustSystemSettings for administrators.
        roleType.set(ERole.getTypeByRole(role.getName()));
    }

    /**
     * Replaces the role's whole permission set with one built from the selected privileges, then
     * returns the same role object.
     */
    public Role fillRoleWithModel(final Role role) {
        final Set<Permission> permissions = new HashSet<>();
        for (EPrivilege p : selectedPrivileges) {
            permissions.add(new Permission(p.getKeyName()));
        }
        role.setPermissions(permissions);
        return role;
    }

    public SortedList<EPrivilege> getSortedPrivileges() {
        return sortedPrivileges;
    }

    public ObservableSet<EPrivilege> getSelectedPrivileges() {
        return selectedPrivileges;
    }

    public ObservableList<EPrivilege> getAvailablePrivileges() {
        return availablePrivileges;
    }

    /**
     * Exposed read-only; only fillModelWithRole sets the type.
     */
    public ReadOnlyObjectProperty<ERole> roleTypeProperty() {
        return roleType;
    }

    public ReadOnlyBooleanProperty dirtyProperty() {
        return dirty;
    }

    /**
     * Both sets end up empty, so dirty becomes false; the role type is left as it was.
     */
    public void reset() {
        initialPrivileges.clear();
        selectedPrivileges.clear();
    }
}
