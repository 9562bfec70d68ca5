package ch.schiller.recording.recg.gdt;

import ch.schiller.ecg.data.ECalculatedSignal;
import ch.schiller.ecg.data.measurement.IImmutableMeasurementSet;
import ch.schiller.ecg.data.measurement.Measurement;
import ch.schiller.ecg.pdms.model.ERecordingType;

import java.util.ArrayList;
import java.util.List;

// Replacement for the missing library type ch.schiller.recording.recg.gdt.GDTRestingEcgMeasurementProvider, written
// from its callers: the resting ECG measurements as result text lines of a GDT result file (heart rate, intervals,
// durations, axes).
public class GDTRestingEcgMeasurementProvider
{
    private static final ECalculatedSignal[] EXPORTED = { ECalculatedSignal.ETM_HR, ECalculatedSignal.P_DUR, ECalculatedSignal.PQ,
        ECalculatedSignal.QRS, ECalculatedSignal.QT, ECalculatedSignal.QTC, ECalculatedSignal.AXIS_P, ECalculatedSignal.AXIS_QRS,
        ECalculatedSignal.AXIS_T };

    public ERecordingType getRecordingType()
    {
        return ERecordingType.RestingECG;
    }

    public List<String> getMeasurementLines(IImmutableMeasurementSet measurements)
    {
        final List<String> lines = new ArrayList<>();
        if (measurements == null)
        {
            return lines;
        }
        for (final ECalculatedSignal signal : EXPORTED)
        {
            final Measurement measurement = measurements.get(signal);
            if (measurement != null)
            {
                lines.add(format(signal, measurement));
            }
        }
        return lines;
    }

    static String format(ECalculatedSignal signal, Measurement measurement)
    {
        final double value = measurement.getValueInBaseUnit();
        switch (signal.getBaseUnit())
        {
            case Second:
                return signal.name() + ": " + Math.round(value * 1000) + " ms";
            case Degree:
                return signal.name() + ": " + Math.round(value) + " deg";
            default:
                return signal.name() + ": " + Math.round(value) + " " + signal.getBaseUnit();
        }
    }
}
