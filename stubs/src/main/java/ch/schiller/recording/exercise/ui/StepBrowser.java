package ch.schiller.recording.exercise.ui;

import ch.schiller.commons.I18N;
import ch.schiller.recording.exercise.ExerciseStepModel;
import ch.schiller.ui.contentheader.IContentHeaderNode;
import ch.schiller.ui.workflow.ILifecycleComponent;

import javafx.beans.binding.Bindings;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Region;

// Replacement for the missing library type ch.schiller.recording.exercise.ui.StepBrowser, written from its callers: a content
// header part naming the stage shown ("stage n of m") with buttons to the previous and the next stage.
public class StepBrowser implements IContentHeaderNode, ILifecycleComponent
{
    private final Button previous = new Button("<");
    private final Button next = new Button(">");
    private final HBox header;
    private final Label content = new Label();

    public StepBrowser(ExerciseStepModel stepModel)
    {
        previous.setId("BrowsePreviousStepButton");
        next.setId("BrowseNextStepButton");
        final Label title = new Label();
        title.textProperty().bind(Bindings.createStringBinding(() -> I18N.translate(StepBrowser.class, "StepBrowser.Stage") + " "
            + (stepModel.stepIndexProperty().get() + 1) + " / " + (stepModel.stepMapProperty().get() == null ? 0 : stepModel.stepMapProperty().get().size()),
            stepModel.stepIndexProperty(), stepModel.stepMapProperty()));
        previous.disableProperty().bind(stepModel.stepIndexProperty().lessThanOrEqualTo(0));
        next.disableProperty().bind(Bindings.createBooleanBinding(() -> stepModel.stepMapProperty().get() == null
            || stepModel.stepIndexProperty().get() >= stepModel.stepMapProperty().get().size() - 1, stepModel.stepIndexProperty(),
            stepModel.stepMapProperty()));
        header = new HBox(6, previous, title, next);
        header.setAlignment(Pos.CENTER_LEFT);
        header.setId("StepBrowserHeader");
        content.textProperty().bind(Bindings.createStringBinding(() ->
        {
            final long seconds = stepModel.stepStartTimeProperty().get() / 1000;
            return String.format("%d:%02d", seconds / 60, seconds % 60);
        }, stepModel.stepStartTimeProperty()));
    }

    public void setBrowsePreviousAction(EventHandler<ActionEvent> action)
    {
        previous.setOnAction(action);
    }

    public void setBrowseNextAction(EventHandler<ActionEvent> action)
    {
        next.setOnAction(action);
    }

    @Override
    public HBox getHeader()
    {
        return header;
    }

    @Override
    public Region getContent()
    {
        return content;
    }
}
