package ch.schiller.recording.exercise.sema2;

import ch.schiller.ecg.data.measurement.IImmutableMeasurementSet;
import ch.schiller.ecg.pdms.model.ERecordingType;
import ch.schiller.recording.exercise.gdt.GDTExerciseEcgMeasurementProvider;

import java.util.List;

// Replacement for the missing library type ch.schiller.recording.exercise.sema2.Sema2ExerciseEcgMeasurementProvider, written
// from its callers: the exercise ECG results as result lines of a Sema2 result file, in the line layout of GDT.
public class Sema2ExerciseEcgMeasurementProvider
{
    private final GDTExerciseEcgMeasurementProvider lines = new GDTExerciseEcgMeasurementProvider();

    public ERecordingType getRecordingType()
    {
        return ERecordingType.ExerciseECG;
    }

    public List<String> getMeasurementLines(IImmutableMeasurementSet measurements)
    {
        return lines.getMeasurementLines(measurements);
    }
}
