package ch.schiller.recording.exercise.acquire;

import javafx.beans.binding.Bindings;
import javafx.scene.control.Label;

// Replacement for the missing library type ch.schiller.recording.exercise.acquire.BikeLoadChangePane, written from its
// callers: the load (W) to set on a bicycle ergometer not driven by the program; the buttons correct it in steps of 5 W.
public class BikeLoadChangePane extends AbstractLoadChangePane
{
    private static final int STEP_WATT = 5;

    private final Label load;

    public BikeLoadChangePane(ExerciseEcgAcquireModel model)
    {
        load = addControl("BikeLoadValue", () -> model.loadProperty().set(Math.max(0, model.loadProperty().get() - STEP_WATT)),
            () -> model.loadProperty().set(model.loadProperty().get() + STEP_WATT));
        load.textProperty().bind(Bindings.createStringBinding(() -> Math.round(model.loadProperty().get()) + " W", model.loadProperty()));
    }

    @Override
    public void dispose()
    {
        load.textProperty().unbind();
    }
}
