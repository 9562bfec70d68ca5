package ch.schiller.recording.exercise.acquire;

import ch.schiller.ecg.pdms.model.ESpeed;

import java.util.Locale;

import javafx.beans.binding.Bindings;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.control.Label;

// Replacement for the missing library type ch.schiller.recording.exercise.acquire.TreadmillLoadChangePane, written from its
// callers: the speed and grade to set on a treadmill not driven by the program, in the speed unit chosen; the buttons
// correct them in steps of 0.1 km/h and 0.5 %.
public class TreadmillLoadChangePane extends AbstractLoadChangePane
{
    private static final double KMH_PER_MPH = 1.609344;
    private static final double SPEED_STEP = 0.1;
    private static final double GRADE_STEP = 0.5;

    private final ObjectProperty<ESpeed> speedUnit = new SimpleObjectProperty<>(ESpeed.kmh);
    private final Label speed;
    private final Label grade;

    public TreadmillLoadChangePane(ExerciseEcgAcquireModel model)
    {
        speed = addControl("TreadmillSpeedValue",
            () -> model.treadmillSpeedProperty().set(Math.max(0, model.treadmillSpeedProperty().get() - SPEED_STEP)),
            () -> model.treadmillSpeedProperty().set(model.treadmillSpeedProperty().get() + SPEED_STEP));
        speed.textProperty().bind(Bindings.createStringBinding(() -> speedUnit.get() == ESpeed.mph
            ? String.format(Locale.ROOT, "%.1f mph", model.treadmillSpeedProperty().get() / KMH_PER_MPH)
            : String.format(Locale.ROOT, "%.1f km/h", model.treadmillSpeedProperty().get()), model.treadmillSpeedProperty(), speedUnit));
        grade = addControl("TreadmillGradeValue",
            () -> model.elevationProperty().set(Math.max(0, model.elevationProperty().get() - GRADE_STEP)),
            () -> model.elevationProperty().set(model.elevationProperty().get() + GRADE_STEP));
        grade.textProperty().bind(Bindings.createStringBinding(() -> String.format(Locale.ROOT, "%.1f %%", model.elevationProperty().get()),
            model.elevationProperty()));
    }

    public ObjectProperty<ESpeed> speedUnitProperty()
    {
        return speedUnit;
    }

    @Override
    public void dispose()
    {
        speed.textProperty().unbind();
        grade.textProperty().unbind();
    }
}
