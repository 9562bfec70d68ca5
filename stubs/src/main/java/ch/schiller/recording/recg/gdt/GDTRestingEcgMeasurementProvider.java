package ch.schiller.recording.recg.gdt;

import ch.schiller.ecg.data.ECalculatedSignal;
import ch.schiller.ecg.data.EUnit;
import ch.schiller.ecg.data.measurement.IImmutableMeasurementSet;
import ch.schiller.ecg.data.measurement.Measurement;
import ch.schiller.ecg.pdms.model.ERecordingType;
import ch.schiller.recording.gdt.message.GDTMessage;

import java.util.ArrayList;
import java.util.List;

// Replacement for the missing library type ch.schiller.recording.recg.gdt.GDTRestingEcgMeasurementProvider, written
// from its callers: the resting ECG measurements as result text lines or result fields of a GDT result file (heart
// rate, intervals, durations, axes).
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

    /** The measurements as GDT result fields: the test ident, result value and unit of each. */
    public List<String[]> getMeasurementFields(IImmutableMeasurementSet measurements)
    {
        final List<String[]> fields = new ArrayList<>();
        for (final ECalculatedSignal signal : EXPORTED)
        {
            final Measurement measurement = measurements == null ? null : measurements.get(signal);
            if (measurement != null)
            {
                fields.add(new String[] { GDTMessage.FIELD_RESULT_TEST_IDENT, signal.name() });
                fields.add(new String[] { GDTMessage.FIELD_RESULT_VALUE, String.valueOf(value(signal, measurement)) });
                fields.add(new String[] { GDTMessage.FIELD_RESULT_UNIT, unit(signal) });
            }
        }
        return fields;
    }

    static String format(ECalculatedSignal signal, Measurement measurement)
    {
        return signal.name() + ": " + value(signal, measurement) + " " + unit(signal);
    }

    private static long value(ECalculatedSignal signal, Measurement measurement)
    {
        return Math.round(measurement.getValueInBaseUnit() * (signal.getBaseUnit() == EUnit.Second ? 1000 : 1));
    }

    private static String unit(ECalculatedSignal signal)
    {
        switch (signal.getBaseUnit())
        {
            case Second:
                return "ms";
            case Degree:
                return "deg";
            default:
                return String.valueOf(signal.getBaseUnit());
        }
    }
}
