package ch.schiller.recording.exercise.gdt;

import ch.schiller.ecg.data.ENumericSignal;
import ch.schiller.ecg.data.measurement.IImmutableMeasurementSet;
import ch.schiller.ecg.data.measurement.Measurement;
import ch.schiller.ecg.pdms.model.ERecordingType;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

// Replacement for the missing library type ch.schiller.recording.exercise.gdt.GDTExerciseEcgMeasurementProvider, written from
// its callers: the exercise ECG results (at maximal load) as result text lines of a GDT result file.
public class GDTExerciseEcgMeasurementProvider
{
    private static final ENumericSignal[] EXPORTED = { ENumericSignal.HR, ENumericSignal.NIBP_SYS, ENumericSignal.NIBP_DIA,
        ENumericSignal.LOAD, ENumericSignal.METS, ENumericSignal.SPO2_1 };

    public ERecordingType getRecordingType()
    {
        return ERecordingType.ExerciseECG;
    }

    public List<String> getMeasurementLines(IImmutableMeasurementSet measurements)
    {
        final List<String> lines = new ArrayList<>();
        if (measurements == null)
        {
            return lines;
        }
        for (ENumericSignal signal : EXPORTED)
        {
            final Measurement measurement = measurements.get(signal);
            if (measurement != null)
            {
                lines.add(signal.name() + ": " + (signal == ENumericSignal.METS
                    ? String.format(Locale.ROOT, "%.1f", measurement.getValueInBaseUnit()) : Math.round(measurement.getValueInBaseUnit()))
                    + " " + signal.getBaseUnit());
            }
        }
        return lines;
    }
}
