/*
 * Table row for work items that runs the given action on a double click and marks rows of
 * cancelled work items with the cancelled style class.
 */
package ch.schiller.semaft.activity.worklist.table;

import ch.schiller.ecg.pdms.model.EWorkItemState;
import ch.schiller.ecg.pdms.model.WorkItem;

import javafx.collections.ObservableList;
import javafx.scene.control.TableRow;

import org.controlsfx.control.action.Action;

public class WorklistTableRow extends TableRow<WorkItem> {

    private static final String CANCELLED_STYLECLASS = "cancelled";

    private final Action doubleClickAction;

    public WorklistTableRow(Action doubleClickAction) {
        this.doubleClickAction = doubleClickAction;
    }

    @Override
    protected void updateItem(WorkItem workitem, boolean empty) {
        super.updateItem(workitem, empty);
        ObservableList<String> styleClass = getStyleClass();
        // Rows are reused for different items, so the class is removed first; otherwise a reused
        // row could keep the cancelled look from an earlier item.
        styleClass.removeAll(CANCELLED_STYLECLASS);

        if (workitem == null || empty) {
            setText(null);
            setGraphic(null);
            // Clearing the handler keeps empty rows from running the action.
            setOnMouseClicked(null);
        } else {
            // Only trigger when the action has no graphic or its graphic is attached to a scene
            setOnMouseClicked(event -> {
                if (event.getClickCount() == 2 && (doubleClickAction.getGraphic() == null || doubleClickAction.getGraphic().getScene() != null)) {
                    doubleClickAction.handle(null);
                }
            });

            // The contains check keeps the class from being added twice.
            if (workitem.getState() == EWorkItemState.Canceled && !styleClass.contains(CANCELLED_STYLECLASS)) {
                styleClass.add(CANCELLED_STYLECLASS);
            }
        }
    }
}
