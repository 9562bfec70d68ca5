package ch.schiller.recording.exercise;

import ch.schiller.ecg.data.EResolution;
import ch.schiller.ecg.fileformat.spi.model.ExerciseStep;
import ch.schiller.recording.exercise.analyze.steptable.ExerciseStepTableRow;

import java.util.SortedMap;
import java.util.function.BiConsumer;

import javafx.beans.property.ObjectProperty;

// Replacement for the missing library type ch.schiller.recording.exercise.ExerciseVesUpdater, written from its callers: puts
// the number of ventricular extrasystoles entered for the stage starting at the given time into that stage.
public class ExerciseVesUpdater implements BiConsumer<Integer, Integer>
{
    private final ObjectProperty<SortedMap<Integer, ExerciseStep>> stepMap;

    public ExerciseVesUpdater(ObjectProperty<SortedMap<Integer, ExerciseStep>> stepMap)
    {
        this.stepMap = stepMap;
    }

    @Override
    public void accept(Integer stepStartTime, Integer count)
    {
        if (stepMap.get() != null && stepStartTime != null)
        {
            stepMap.set(ExerciseStepTableRow.withValue(stepMap.get(), stepStartTime, ExerciseStepTableRow.EStepValue.VES, EResolution.NONE,
                count));
        }
    }
}
