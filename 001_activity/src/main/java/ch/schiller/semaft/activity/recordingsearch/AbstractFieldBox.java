/*
 * Base for one row of search criteria. Subclasses provide the criteria model and the nodes to lay
 * out, each paired with an integer, while this class owns the row's delete button and styles
 * helper boxes.
 */
package ch.schiller.semaft.activity.recordingsearch;

import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.fx.components.icon.SchillerIconViewFactory;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.layout.HBox;
import javafx.util.Pair;

abstract class AbstractFieldBox<T> {

    public AbstractFieldBox(final int idSuffix) {
        // idSuffix must be assigned before the button is created, since the button id is built
        // from it; for example, suffix 3 gives DeleteButton_3.
        this.idSuffix = idSuffix;
        deleteButton = createDeleteCriteriaButton();
    }

    public abstract T getModel();

    public abstract List<Pair<Node, Integer>> getColumns();

    public final Set<Node> getChildren() {
        // Calls getColumns afresh each time and keeps only the nodes, so the paired integers and
        // the order are dropped, and a node listed twice appears once.
        final Set<Node> children = new HashSet<>();
        for (final Pair<Node, Integer> pair : getColumns()) {
            children.add(pair.getKey());
        }
        return children;
    }

    protected int getIdSuffix() {
        return idSuffix;
    }

    protected final HBox createHBox(final Node... children) {
        final HBox hBox = new HBox(children);
        hBox.getStyleClass().add("field-box");
        return hBox;
    }

    public final Button getDeleteButton() {
        return deleteButton;
    }

    public final void setDeleteAction(final EventHandler<ActionEvent> deleteAction) {
        // Replaces any handler set earlier rather than adding a second one.
        deleteButton.setOnAction(deleteAction);
    }

    private Button createDeleteCriteriaButton() {
        final Button deleteCriteriaButton = new Button();
        deleteCriteriaButton.setId("DeleteButton_" + idSuffix);
        deleteCriteriaButton.getStyleClass().add("delete-criteria-button");
        deleteCriteriaButton.setGraphic(SchillerIconViewFactory.createGlyph(ESchillerIcon.TRASH));
        return deleteCriteriaButton;
    }

    private final Button deleteButton;
    private final int idSuffix;
}
