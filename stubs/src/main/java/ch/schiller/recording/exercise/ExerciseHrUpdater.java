package ch.schiller.recording.exercise;

import ch.schiller.ecg.data.ENumericSignal;
import ch.schiller.ecg.data.EResolution;
import ch.schiller.ecg.data.event.IEventList;
import ch.schiller.ecg.data.measurement.IImmutableMeasurementSet;
import ch.schiller.ecg.data.measurement.IMutableMeasurementSet;
import ch.schiller.ecg.data.measurement.Measurement;
import ch.schiller.ecg.fileformat.spi.model.ExerciseStep;
import ch.schiller.recording.exercise.analyze.steptable.ExerciseStepTableRow;

import java.util.SortedMap;
import java.util.function.BiConsumer;

import javafx.beans.property.ObjectProperty;

// Replacement for the missing library type ch.schiller.recording.exercise.ExerciseHrUpdater, written from its callers: puts
// a heart rate corrected by the user into the stage starting at the given time; when it is above the maximal heart
// rate of the recording, the recording's heart rate follows.
public class ExerciseHrUpdater implements BiConsumer<Integer, Integer>
{
    private final ObjectProperty<SortedMap<Integer, ExerciseStep>> stepMap;
    private final ObjectProperty<IImmutableMeasurementSet> measurements;

    public ExerciseHrUpdater(ObjectProperty<IEventList> eventList, ObjectProperty<SortedMap<Integer, ExerciseStep>> stepMap,
        ObjectProperty<IImmutableMeasurementSet> measurements, ObjectProperty<Integer> patientWeight)
    {
        this.stepMap = stepMap;
        this.measurements = measurements;
    }

    /** @param stepStartTime the start (ms) of the stage; @param heartRate the heart rate (1/min), null to remove it */
    @Override
    public void accept(Integer stepStartTime, Integer heartRate)
    {
        if (stepMap.get() == null || stepStartTime == null)
        {
            return;
        }
        stepMap.set(ExerciseStepTableRow.withValue(stepMap.get(), stepStartTime, ENumericSignal.HR, EResolution.NONE, heartRate));
        final IImmutableMeasurementSet recording = measurements.get();
        if (heartRate == null || recording == null)
        {
            return;
        }
        final Measurement max = recording.get(ENumericSignal.HR);
        if (max == null || heartRate > max.getValue())
        {
            final IMutableMeasurementSet set = IMutableMeasurementSet.create();
            recording.forEach(set::put);
            set.put(new Measurement(ENumericSignal.HR, EResolution.NONE, heartRate));
            measurements.set(set.cloneReadOnly());
        }
    }
}
