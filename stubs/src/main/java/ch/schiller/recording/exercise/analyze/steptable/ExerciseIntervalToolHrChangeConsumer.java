package ch.schiller.recording.exercise.analyze.steptable;

import ch.schiller.ecg.data.event.IEventList;
import ch.schiller.ecg.data.measurement.IImmutableMeasurementSet;
import ch.schiller.ecg.fileformat.spi.model.ExerciseStep;
import ch.schiller.recording.exercise.ExerciseHrUpdater;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;
import java.util.function.Consumer;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleIntegerProperty;

// Replacement for the missing library type ch.schiller.recording.exercise.analyze.steptable.ExerciseIntervalToolHrChangeConsumer,
// written from its callers: takes the heart rate measured with the interval tool into the stage shown.
public class ExerciseIntervalToolHrChangeConsumer implements Consumer<Integer>
{
    private final ObjectProperty<SortedMap<Integer, ExerciseStep>> stepMap;
    private final ExerciseHrUpdater updater;
    private final IntegerProperty stepIndex = new SimpleIntegerProperty(-1);

    public ExerciseIntervalToolHrChangeConsumer(ObjectProperty<IEventList> eventList, ObjectProperty<SortedMap<Integer, ExerciseStep>> stepMap,
        ObjectProperty<IImmutableMeasurementSet> measurements, ObjectProperty<Integer> patientWeight)
    {
        this.stepMap = stepMap;
        this.updater = new ExerciseHrUpdater(eventList, stepMap, measurements, patientWeight);
    }

    /** The index of the stage the heart rate belongs to. */
    public IntegerProperty stepIndexProperty()
    {
        return stepIndex;
    }

    @Override
    public void accept(Integer heartRate)
    {
        if (stepMap.get() == null)
        {
            return;
        }
        final List<Integer> starts = new ArrayList<>(stepMap.get().keySet());
        final int index = stepIndex.get();
        if (index >= 0 && index < starts.size())
        {
            updater.accept(starts.get(index), heartRate);
        }
    }
}
