package ch.schiller.recording.recg;

import ch.schiller.ecg.data.EECGSignal;
import ch.schiller.ecg.data.ISignal;
import ch.schiller.ecg.data.sample.ISampleList2D;

import java.util.List;

// Replacement for the missing library type ch.schiller.recording.recg.VectorUtils, written from its callers: derives
// the orthogonal X, Y, Z leads from the 12-lead ECG with the published Kors regression matrix (from I, II, V1 to V6).
public final class VectorUtils
{
    private static final List<ISignal> REQUIRED = List.of(EECGSignal.ECG_I, EECGSignal.ECG_II, EECGSignal.ECG_V1,
            EECGSignal.ECG_V2, EECGSignal.ECG_V3, EECGSignal.ECG_V4, EECGSignal.ECG_V5, EECGSignal.ECG_V6);

    private static final double[][] KORS = {
        { 0.38, -0.07, -0.13, 0.05, -0.01, 0.14, 0.06, 0.54 },
        { -0.07, 0.93, 0.06, -0.02, -0.05, 0.06, -0.17, 0.13 },
        { 0.11, -0.23, -0.43, -0.06, -0.14, -0.20, -0.11, 0.31 } };

    private VectorUtils()
    {
    }

    public static List<ISignal> getRequiredSignalsForTransformation()
    {
        return REQUIRED;
    }

    /** X, Y, Z in volt, one row per lead, or null when a required lead is missing. */
    public static double[][] toXyz(ISampleList2D samples)
    {
        if (samples == null || !samples.getMetaData().getSignalIds().containsAll(REQUIRED))
        {
            return null;
        }
        final int count = samples.getSampleCount();
        final double[][] xyz = new double[3][count];
        for (int k = 0; k < REQUIRED.size(); k++)
        {
            final int index = samples.getMetaData().indexOf(REQUIRED.get(k));
            final double factor = samples.getMetaData().getResolution(index).getValue();
            for (int i = 0; i < count; i++)
            {
                final double value = samples.getValue(index, i) * factor;
                for (int axis = 0; axis < 3; axis++)
                {
                    xyz[axis][i] += KORS[axis][k] * value;
                }
            }
        }
        return xyz;
    }
}
