package ch.schiller.recording.exercise.ui;

import ch.schiller.commons.I18N;
import ch.schiller.ecg.data.ENumericSignal;
import ch.schiller.ecg.data.measurement.Measurement;
import ch.schiller.recording.exercise.ExerciseStepModel;
import ch.schiller.ui.workflow.ILifecycleComponent;

import javafx.beans.binding.Bindings;
import javafx.beans.property.IntegerProperty;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;

// Replacement for the missing library type ch.schiller.recording.exercise.ui.AverageStepHeader, written from its callers: the
// header above the average beats of one stage: its number, start time and heart rate, with buttons to browse the stages
// shown on the first and the last shown column.
public class AverageStepHeader extends HBox implements ILifecycleComponent
{
    private final ExerciseStepModel stepModel;
    private final IntegerProperty startIndex;
    private final IntegerProperty columnCount;
    private final Button previous = new Button("<");
    private final Button next = new Button(">");
    private final Label caption = new Label();

    public AverageStepHeader(ExerciseStepModel stepModel, IntegerProperty startIndex, IntegerProperty columnCount, boolean showCaption)
    {
        super(4);
        this.stepModel = stepModel;
        this.startIndex = startIndex;
        this.columnCount = columnCount;
        setAlignment(Pos.CENTER);
        getStyleClass().add("average-step-header");
        caption.setVisible(showCaption);
        final Region left = new Region();
        final Region right = new Region();
        HBox.setHgrow(left, Priority.ALWAYS);
        HBox.setHgrow(right, Priority.ALWAYS);
        getChildren().addAll(previous, left, caption, right, next);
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
    public void onResume()
    {
        caption.textProperty().bind(Bindings.createStringBinding(() ->
        {
            final long seconds = stepModel.stepStartTimeProperty().get() / 1000;
            final Measurement hr = stepModel.measurementsProperty().get() == null ? null
                : stepModel.measurementsProperty().get().get(ENumericSignal.HR);
            return I18N.translate(AverageStepHeader.class, "AverageStepHeader.Stage") + " " + (stepModel.stepIndexProperty().get() + 1) + "  "
                + String.format("%d:%02d", seconds / 60, seconds % 60) + "  " + (hr == null ? "---" : String.valueOf(hr.getValue())) + " 1/min";
        }, stepModel.stepIndexProperty(), stepModel.stepStartTimeProperty(), stepModel.measurementsProperty()));
        previous.visibleProperty().bind(Bindings.createBooleanBinding(() -> stepModel.stepIndexProperty().get() == startIndex.get()
            && startIndex.get() > 0, stepModel.stepIndexProperty(), startIndex));
        next.visibleProperty().bind(Bindings.createBooleanBinding(() -> stepModel.stepIndexProperty().get() == startIndex.get()
            + columnCount.get() - 1 && stepModel.stepMapProperty().get() != null
            && stepModel.stepIndexProperty().get() < stepModel.stepMapProperty().get().size() - 1, stepModel.stepIndexProperty(), startIndex,
            columnCount, stepModel.stepMapProperty()));
    }

    @Override
    public void onPause()
    {
        caption.textProperty().unbind();
        previous.visibleProperty().unbind();
        next.visibleProperty().unbind();
    }
}
