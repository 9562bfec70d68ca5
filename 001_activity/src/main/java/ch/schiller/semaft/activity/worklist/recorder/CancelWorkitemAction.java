/*
 * Toolbar action that asks the user to confirm and, on a Yes answer, submits a CancelWorkItemTask
 * for the selected work item. The selection comes in through selectedWorkItemProperty, which the
 * owning activity binds to its model. A failed task is only logged, with no feedback to the user.
 */
package ch.schiller.semaft.activity.worklist.recorder;

import ch.schiller.commons.I18N;
import ch.schiller.ecg.pdms.model.WorkItem;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.services.TaskScheduler;
import ch.schiller.ui.Dialogs;
import ch.schiller.ui.workflow.ActivityAction;

import java.util.Optional;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.concurrent.Task;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class CancelWorkitemAction extends ActivityAction {
    public static final String KEY = "CancelWorkitemAction";
    private static final Logger LOG = LoggerFactory.getLogger(CancelWorkitemAction.class);

    /**
     * Read only when the user confirms. The activity disables this action while it is null or
     * already Canceled.
     */
    private final ObjectProperty<WorkItem> selectedWorkItem = new SimpleObjectProperty<>();

    public CancelWorkitemAction() {
        super(KEY, I18N.translate(CancelWorkitemAction.class, "CancelWorkitemAction.Text"),
              ESchillerIcon.TRASH.createIconLabel());
        getStyleClass().add("navigation-action");

        setEventHandler(e -> cancelWorkorder());
    }

    private void cancelWorkorder() {
        final Optional<ButtonType> cancelAnswer = Dialogs.showConfirmation(I18N.translate(CancelWorkitemAction.class,
                                                                                          "CancelWorkitemAction.Cancel"),
                                                                           I18N.translate(CancelWorkitemAction.class,
                                                                                          "CancelWorkitemAction.Cancel"),
                                                                           "CancelWorkitemDialog");
        // Only a button with YES data proceeds. A dismissed dialog (an empty Optional) or any
        // other button leaves the item untouched.
        cancelAnswer.filter(answer -> answer.getButtonData() == ButtonBar.ButtonData.YES)
                .ifPresent(answer -> {
                    // The selected item is captured here, so selection changes after confirmation
                    // do not affect the running task.
                    Task<Void> cancelTask = new CancelWorkItemTask(selectedWorkItem.get());
                    // Reports the task's exception to the log, for example a failed local delete
                    // after a successful server update.
                    cancelTask.setOnFailed(e -> LOG.error("Error while cancelling workitem",
                                                          cancelTask.getException()));
                    // The action returns at once and does not wait for the task.
                    TaskScheduler.getInstance().submitSequentialTask(cancelTask);
                });
    }

    public ObjectProperty<WorkItem> selectedWorkItemProperty() {return selectedWorkItem;}

}
