/*
 * A single-column table of roles showing each role's name translated through its role type. The
 * cell value is the raw role name; the cell maps it to an ERole with getTypeByRole and displays
 * that enum's translation.
 */
package ch.schiller.semaft.settings.usermanagement;

import ch.schiller.commons.EnumTranslator;
import ch.schiller.commons.I18N;
import ch.schiller.usermanagement.model.ERole;
import ch.schiller.usermanagement.model.Role;

import javafx.beans.property.SimpleStringProperty;
import javafx.collections.ObservableList;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;

public final class RoleTableView extends TableView<Role> {

    public RoleTableView(final ObservableList<Role> items) {
        super(items);
        setId("RoleTable");
        setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
        this.getColumns().add(createRoleNameColumn());
    }

    private TableColumn<Role, String> createRoleNameColumn() {
        TableColumn<Role, String> column = new TableColumn<>(I18N.translate(RoleTableView.class, "RoleTableView.RoleNameColumn.Text"));
        column.setSortable(false);
        // A missing row or role yields no value, so the cell receives null and stays empty.
        column.setCellValueFactory(param -> {
            if (param != null && param.getValue() != null) {
                return new SimpleStringProperty(param.getValue().getName());
            } else {
                return null;
            }
        });
        column.setCellFactory(param -> {
            return new TableCell<Role, String>() {
                @Override
                protected void updateItem(String role, boolean empty) {
                    super.updateItem(role, empty);
                    if (!empty && role != null) {
                        // The displayed text comes from the ERole type matched to the name, so all
                        // roles that map to the same type show the same text.
                        setText(EnumTranslator.translate(ERole.getTypeByRole(role)));
                    } else {
                        // Reused cells must clear their text or they would keep showing an earlier
                        // role.
                        setText(null);
                    }
                }
            };
        });
        return column;
    }
}
