package ch.schiller.recording.exercise.acquire;

import ch.schiller.ecg.pdms.model.EExerciseType;
import ch.schiller.ecg.pdms.model.ESpeed;

import java.util.Locale;

import javafx.beans.binding.Bindings;

// Replacement for the missing library type ch.schiller.recording.exercise.acquire.LoadInfoPane, written from its callers:
// the load of the running test: watts against the target load on the bicycle, speed and grade on the treadmill, and
// the METs.
public class LoadInfoPane extends VitalInfoPane
{
    private static final double KMH_PER_MPH = 1.609344;

    public LoadInfoPane(ExerciseEcgDataController controller)
    {
        final ExerciseEcgAcquireModel model = controller.getDataModel();
        addRow("LoadInfoPane.Load", Bindings.createStringBinding(() -> model.exerciseTypeProperty().get() == EExerciseType.Treadmill
            ? String.format(Locale.ROOT, "%.1f %s / %.1f %%", speed(model), model.speedUnitProperty().get() == ESpeed.mph ? "mph" : "km/h",
                model.elevationProperty().get())
            : Math.round(model.loadProperty().get()) + (model.targetLoadProperty().get() == null ? "" : " / " + model.targetLoadProperty().get())
                + " W", model.exerciseTypeProperty(), model.loadProperty(), model.targetLoadProperty(), model.treadmillSpeedProperty(),
            model.elevationProperty(), model.speedUnitProperty()));
        addRow("LoadInfoPane.Mets", Bindings.createStringBinding(() -> String.format(Locale.ROOT, "%.1f", model.metsProperty().get()),
            model.metsProperty()));
    }

    private static double speed(ExerciseEcgAcquireModel model)
    {
        final double kmh = model.treadmillSpeedProperty().get();
        return model.speedUnitProperty().get() == ESpeed.mph ? kmh / KMH_PER_MPH : kmh;
    }
}
