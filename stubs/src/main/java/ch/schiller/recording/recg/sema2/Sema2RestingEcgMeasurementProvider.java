package ch.schiller.recording.recg.sema2;

import ch.schiller.ecg.data.measurement.IImmutableMeasurementSet;
import ch.schiller.ecg.pdms.model.ERecordingType;
import ch.schiller.recording.recg.gdt.GDTRestingEcgMeasurementProvider;

import java.util.List;

// Replacement for the missing library type ch.schiller.recording.recg.sema2.Sema2RestingEcgMeasurementProvider,
// written from its callers: the resting ECG measurements as result lines of a Sema2 result file, which uses the same
// line layout as GDT.
public class Sema2RestingEcgMeasurementProvider
{
    private final GDTRestingEcgMeasurementProvider lines = new GDTRestingEcgMeasurementProvider();

    public ERecordingType getRecordingType()
    {
        return ERecordingType.RestingECG;
    }

    public List<String> getMeasurementLines(IImmutableMeasurementSet measurements)
    {
        return lines.getMeasurementLines(measurements);
    }
}
