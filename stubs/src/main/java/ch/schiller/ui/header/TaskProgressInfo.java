package ch.schiller.ui.header;

import ch.schiller.fx.components.icon.ESchillerIcon;

import javafx.concurrent.Task;
import javafx.concurrent.WorkerStateEvent;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.HBox;

// Replacement for the missing library type ch.schiller.ui.header.TaskProgressInfo, written from its callers.
// Shows the progress of a background task in the header until the task ends.
public class TaskProgressInfo extends HBox implements IHeaderInfo
{
    private Runnable onFinished;

    public TaskProgressInfo(Task<?> task, ESchillerIcon icon)
    {
        getStyleClass().add("task-progress-info");
        setId(icon == null ? "TaskProgressInfo" : "TaskProgressInfo_" + icon.name());
        ProgressIndicator progress = new ProgressIndicator();
        progress.progressProperty().bind(task.progressProperty());
        progress.setPrefSize(24, 24);
        Label title = new Label();
        title.textProperty().bind(task.titleProperty());
        Tooltip tooltip = new Tooltip();
        tooltip.textProperty().bind(task.messageProperty());
        Tooltip.install(this, tooltip);
        getChildren().addAll(progress, title);
        task.addEventHandler(WorkerStateEvent.WORKER_STATE_SUCCEEDED, e -> finished());
        task.addEventHandler(WorkerStateEvent.WORKER_STATE_FAILED, e -> finished());
        task.addEventHandler(WorkerStateEvent.WORKER_STATE_CANCELLED, e -> finished());
    }

    /**
     * @param action run once when the task has succeeded, failed or was cancelled
     */
    public void setOnFinished(Runnable action)
    {
        this.onFinished = action;
    }

    private void finished()
    {
        if (onFinished != null) {
            onFinished.run();
        }
    }
}
