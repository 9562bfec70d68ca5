package ch.schiller.recording.exercise.ui;

import ch.schiller.fx.components.wavewidget.tool.MagnifierTool;
import ch.schiller.recording.exercise.ExerciseStepModel;
import ch.schiller.recording.exercise.IExerciseEcgModel;

import java.util.List;

import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;

// Replacement for the missing library type ch.schiller.recording.exercise.ui.AverageMxNEcgPane, written from its callers:
// the average beats of one stage in one or two columns, with the reference beat at rest, following the stage model.
public class AverageMxNEcgPane extends ExerciseAveragesPane
{
    private final IExerciseEcgModel model;
    private final ExerciseStepModel stepModel;

    public AverageMxNEcgPane(IExerciseEcgModel model, ExerciseStepModel stepModel, int columnCount)
    {
        super(stepModel.averageAmplitudeProperty(), stepModel.averageSpeedProperty(), List.of(), List.of(), columnCount);
        this.model = model;
        this.stepModel = stepModel;
    }

    /** Whether the magnifier is the active tool. */
    public BooleanProperty magnifierToolActiveProperty()
    {
        final MagnifierTool tool = getMagnifierTool();
        return tool.selectedProperty();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        sampleDataProperty().bind(stepModel.averageSampleDataProperty());
        referenceSampleDataProperty().bind(Bindings.createObjectBinding(() -> model.preStressReferenceBinding().get() == null ? null
            : model.preStressReferenceBinding().get().getAverageSampleList(), model.preStressReferenceBinding()));
        leadConfigProperty().bind(model.leadconfigProperty());
        measurementsProperty().bind(stepModel.measurementsProperty());
        jPointProperty().bind(model.jPointProperty());
    }

    @Override
    public void onPause()
    {
        sampleDataProperty().unbind();
        referenceSampleDataProperty().unbind();
        leadConfigProperty().unbind();
        measurementsProperty().unbind();
        jPointProperty().unbind();
        super.onPause();
    }
}
