/*
 * A table of the privileges a RoleModel offers, in the model's sorted order, with a translated
 * name column and a check box column tied to the model's selected set. Ticking or clearing a check
 * box writes straight into that set. Check boxes are disabled outside edit mode, and for the
 * Administrator role type also for AdjustSystemSettings. While edit mode is on, the check box
 * column carries a context menu to select all or none; switching edit mode off hides and detaches
 * that menu.
 */
package ch.schiller.semaft.settings.usermanagement;

import ch.schiller.commons.I18N;
import ch.schiller.fx.components.cellrenderer.TranslatedEnumRenderer;
import ch.schiller.usermanagement.model.EPrivilege;
import ch.schiller.usermanagement.model.ERole;

import javafx.beans.binding.Bindings;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.geometry.Pos;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.util.Callback;

public final class PrivilegeTableView extends TableView<EPrivilege> {

    private final RoleModel roleModel;
    /**
     * Edit mode is owned by the caller and only observed here.
     */
    private final ReadOnlyBooleanProperty editMode;
    /**
     * Created once and then attached to or detached from the column as edit mode changes.
     */
    private final ContextMenu contextMenu;
    private final TableColumn<EPrivilege, EPrivilege> privilegeStateColumn;

    public PrivilegeTableView(final RoleModel roleModel, final ReadOnlyBooleanProperty editMode) {
        super(roleModel.getSortedPrivileges());
        this.roleModel = roleModel;
        this.editMode = editMode;
        setId("PrivilegeTable");
        setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
        contextMenu = createContextMenu();
        privilegeStateColumn = createPrivilegeStateColumn();
        this.getColumns().addAll(createPrivilegeNameColumn(), privilegeStateColumn);
        // The menu follows changes of edit mode only, so the column starts without it until the
        // first change.
        editMode.addListener((observable, oldValue, newValue) -> {
            if (newValue) {
                privilegeStateColumn.setContextMenu(contextMenu);
            } else {
                // Hiding first closes a menu that is still open before it loses its owner column.
                contextMenu.hide();
                privilegeStateColumn.setContextMenu(null);
            }
        });
    }

    private TableColumn<EPrivilege, EPrivilege> createPrivilegeNameColumn() {
        TableColumn<EPrivilege, EPrivilege> column = new TableColumn<>(I18N.translate(PrivilegeTableView.class, "PrivilegeTableView.PrivilegeNameColumn.Text"));
        column.setSortable(false);
        // The cell value is the privilege itself; TranslatedEnumRenderer turns it into display
        // text.
        column.setCellValueFactory(param -> {
            if (param != null) {
                return new SimpleObjectProperty<>(param.getValue());
            } else {
                return null;
            }
        });
        column.setCellFactory(new TranslatedEnumRenderer<>());
        return column;
    }

    private TableColumn<EPrivilege, EPrivilege> createPrivilegeStateColumn() {
        TableColumn<EPrivilege, EPrivilege> column = new TableColumn<>(I18N.translate(PrivilegeTableView.class, "PrivilegeTableView.PrivilegeEnabledColumn.Text"));
        column.setSortable(false);
        column.setCellValueFactory(param -> {
            if (param != null && param.getValue() != null) {
                // The binding depends on the selected set, so any change to the set, such as
                // select all, invalidates each row's value and lets the cell redraw its check box.
                return Bindings.createObjectBinding(() -> param.getValue(), roleModel.getSelectedPrivileges());
            } else {
                return null;
            }
        });
        column.setCellFactory(new CheckBoxCellRenderer<>());
        return column;
    }

    private void selectAll() {
        // The selected set ignores privileges that are already present, so repeated use changes
        // nothing.
        roleModel.getSelectedPrivileges().addAll(roleModel.getAvailablePrivileges());
    }

    private void selectNone() {
        // Administrators keep the system settings privilege, as its check box is locked for them.
        final boolean keepSystemSettings = roleModel.roleTypeProperty().get() == ERole.Administrator;
        // Example: an Administrator with {AdjustSystemSettings, X} keeps {AdjustSystemSettings};
        // any other role type ends with an empty set. An Administrator without
        // AdjustSystemSettings selected does not gain it.
        roleModel.getSelectedPrivileges().removeIf(privilege -> !(keepSystemSettings && privilege == EPrivilege.AdjustSystemSettings));
    }

    private ContextMenu createContextMenu() {
        // These check boxes are only icons. Being mouse-transparent and not focusable, a click
        // runs the menu item instead of toggling the box.
        CheckBox all = new CheckBox();
        all.setSelected(true);
        all.setMouseTransparent(true);
        all.setFocusTraversable(false);

        CheckBox none = new CheckBox();
        none.setMouseTransparent(true);
        none.setFocusTraversable(false);

        MenuItem selectAll = new MenuItem(I18N.translate(PrivilegeTableView.class, "PrivilegeTableView.All"), all);
        selectAll.setOnAction(event -> selectAll());
        MenuItem selectNone = new MenuItem(I18N.translate(PrivilegeTableView.class, "PrivilegeTableView.None"), none);
        selectNone.setOnAction(event -> selectNone());
        return new ContextMenu(selectAll, selectNone);
    }

    private class CheckBoxCellRenderer<S> implements Callback<TableColumn<S, EPrivilege>, TableCell<S, EPrivilege>> {
        @Override
        public TableCell<S, EPrivilege> call(TableColumn<S, EPrivilege> param) {
            return new PrivilegeTableCell<>();
        }
    }

    private class PrivilegeTableCell<S> extends TableCell<S, EPrivilege> {

        public PrivilegeTableCell() {
            setAlignment(Pos.CENTER);
        }

        @Override
        protected void updateItem(EPrivilege privilege, boolean empty) {
            super.updateItem(privilege, empty);
            setText(null);
            if (!empty && privilege != null) {
                // A new check box is built on every update, so its bindings and listener always
                // belong to the privilege currently in the cell.
                CheckBox box = new CheckBox();
                box.setId(privilege.getKeyName() + "_box");
                // Outside edit mode everything is locked; administrators cannot toggle the system settings privilege
                box.disableProperty().bind(Bindings.createBooleanBinding(() -> {
                            final boolean isEditMode = editMode.get();
                            final ERole roleType = PrivilegeTableView.this.roleModel.roleTypeProperty().get();
                            return !isEditMode || (roleType == ERole.Administrator && privilege == EPrivilege.AdjustSystemSettings);
                        }
                        , editMode, PrivilegeTableView.this.roleModel.roleTypeProperty()));

                // The initial state is set before the listener is added, so filling the cell does
                // not write back into the model.
                box.setSelected(roleModel.getSelectedPrivileges().contains(privilege));
                box.selectedProperty().addListener((observable, oldValue, newValue) -> {
                    if (newValue) {
                        // Changing the selected set recomputes RoleModel's dirty flag.
                        roleModel.getSelectedPrivileges().add(privilege);
                    } else {
                        roleModel.getSelectedPrivileges().remove(privilege);
                    }
                });
                setGraphic(box);
            } else {
                setGraphic(null);
            }
        }
    }
}
