/*
 * Shows users in a two-column table: each user's name, and whether their state is Enabled. The
 * constructor backs the table with the given observable list, so list changes appear as rows. It
 * then adds the two columns built by the factory methods below. Each column computes its cell
 * value from the row's User when the cell is shown. Sorting is off on both columns, so rows keep
 * the list's order.
 */
package ch.schiller.semaft.settings.usermanagement;

import ch.schiller.commons.I18N;
import ch.schiller.fx.components.cellrenderer.BooleanCellRenderer;
import ch.schiller.usermanagement.model.EUserState;
import ch.schiller.usermanagement.model.User;

import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.value.ObservableValue;
import javafx.collections.ObservableList;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.util.Callback;

/**
 *         <p>
 *         This is a specialized {@link TableView} that renders the different fields
 *         of a given {@link User}
 */
public final class UserTableView extends TableView<User> {

    public UserTableView(final ObservableList<User> users) {
        super(users);
        setId("UserTable");
        // Columns share the table's width, so no filler column appears beside them.
        setColumnResizePolicy(CONSTRAINED_RESIZE_POLICY);
        getColumns().addAll(createUserNameColumn(), createUserStateColumn());
    }

    private TableColumn<User, String> createUserNameColumn() {
        final TableColumn<User, String> nameColumn = new TableColumn(I18N.translate(UserTableView.class, "UserTableView.UserNameColumn.Text"));
        nameColumn.setSortable(false);
        nameColumn.setCellValueFactory((final TableColumn.CellDataFeatures<User, String> p) -> {
            // A missing row or user yields a null value, which leaves the cell blank.
            if (p != null && p.getValue() != null) {
                return new SimpleStringProperty(p.getValue().getUsername());
            }
            return null;
        });
        nameColumn.setCellFactory((final TableColumn<User, String> p) -> new TableCell<User, String>() {
            @Override
            protected void updateItem(String s, boolean empty) {
                super.updateItem(s, empty);
                // Cells are reused as the table scrolls, so empty rows must clear their text or
                // they keep showing an old name.
                setText(empty ? null : s);
            }
        });
        return nameColumn;
    }

    private TableColumn<User, Boolean> createUserStateColumn() {
        final TableColumn<User, Boolean> enabledColumn = new TableColumn(I18N.translate(UserTableView.class, "UserTableView.UserEnabledColumn.Text"));
        enabledColumn.setSortable(false);
        enabledColumn.setCellValueFactory((final TableColumn.CellDataFeatures<User, Boolean> p) -> {
            if (p != null && p.getValue() != null) {
                // Only EUserState.Enabled maps to true; every other state shows as false.
                return new SimpleBooleanProperty(p.getValue().getUserState() == EUserState.Enabled);
            }
            return null;
        });
        // The raw Callback cast lets the renderer be used as this column's cell factory.
        enabledColumn.setCellFactory((Callback) new BooleanCellRenderer());
        return enabledColumn;
    }

}
