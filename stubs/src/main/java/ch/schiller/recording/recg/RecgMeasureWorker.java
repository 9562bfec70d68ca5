package ch.schiller.recording.recg;

import ch.schiller.ecg.ELeadMeasurement;
import ch.schiller.ecg.data.ECalculatedSignal;
import ch.schiller.ecg.data.EECGSignal;
import ch.schiller.ecg.data.ENumericSignal;
import ch.schiller.ecg.data.EResolution;
import ch.schiller.ecg.data.ISignal;
import ch.schiller.ecg.data.measurement.IImmutableMeasurementSet;
import ch.schiller.ecg.data.measurement.IMutableMeasurementSet;
import ch.schiller.ecg.data.measurement.Measurement;
import ch.schiller.ecg.data.sample.EMarker;
import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.ecg.data.sample.ISampleList;
import ch.schiller.ecg.data.sample.ISampleList2D;
import ch.schiller.ecg.data.sample.MutableSampleArray2D;
import ch.schiller.ecg.fileformat.spi.model.RestingEcgData;
import ch.schiller.ecg.pdms.model.Interpretation;

import java.util.ArrayList;
import java.util.List;

// Replacement for the missing library type ch.schiller.recording.recg.RecgMeasureWorker, written from its callers:
// measures a resting ECG (10 s of the leads). QRS complexes are found on the spatial velocity of all leads; the
// beats are averaged per lead around their R peaks; on the average beat the QRS onset and offset, the P wave and the
// end of the T wave give the durations and intervals, the net areas in leads I and aVF the frontal axes, each lead its P, Q, R, S, ST and T amplitudes. The
// interpretation comes from the native interpretation library, whose stand-in makes no statements.
public class RecgMeasureWorker
{
    /** The average beats and the measurements of one resting ECG. */
    public static final class Result
    {
        private final IImmutableSampleList2D average;
        private final IImmutableMeasurementSet measurements;

        Result(IImmutableSampleList2D average, IImmutableMeasurementSet measurements)
        {
            this.average = average;
            this.measurements = measurements;
        }

        public IImmutableSampleList2D getAverage()
        {
            return average;
        }

        public IImmutableMeasurementSet getMeasurements()
        {
            return measurements;
        }
    }

    private static final int BEFORE_R_MS = 400;
    private static final int AFTER_R_MS = 600;

    private final RestingEcgData data;
    private final boolean useAutomaticInterpretation;
    private Result result;

    public RecgMeasureWorker(RestingEcgData data, boolean useAutomaticInterpretation)
    {
        this.data = data;
        this.useAutomaticInterpretation = useAutomaticInterpretation;
    }

    public void doETMMeasuring()
    {
        result = measure(data.getRhythmSampleList());
    }

    /** Writes the average beats and measurements into the data; the stand-in library adds no interpretation. */
    public void applyResultToModel(RestingEcgData target)
    {
        if (result == null)
        {
            return;
        }
        target.setAverageSampleList(result.getAverage());
        target.setMeasurementMap(result.getMeasurements());
    }

    /** The interpretation of the native library: its stand-in makes no statements. */
    public Interpretation getInterpretation()
    {
        return null;
    }

    public Result getResult()
    {
        return result;
    }

    /** Measures the rhythm; null when it holds no usable beats. */
    public static Result measure(IImmutableSampleList2D rhythm)
    {
        if (rhythm == null || rhythm.getSampleCount() == 0 || rhythm.getSignalCount() == 0)
        {
            return null;
        }
        final double hertz = rhythm.getMetaData().getSamplingFrequency().getHertz();
        final int signals = rhythm.getSignalCount();
        final int count = rhythm.getSampleCount();
        final double[][] leads = toVolt(rhythm);
        final List<Integer> peaks = detectQrs(leads, hertz);
        if (peaks.size() < 2)
        {
            return null;
        }
        final int before = (int) Math.round(BEFORE_R_MS * hertz / 1000);
        final int after = (int) Math.round(AFTER_R_MS * hertz / 1000);
        final int length = before + after;
        final double[][] average = new double[signals][length];
        int beats = 0;
        for (final int peak : peaks)
        {
            if (peak - before < 0 || peak + after > count)
            {
                continue;
            }
            for (int s = 0; s < signals; s++)
            {
                for (int i = 0; i < length; i++)
                {
                    average[s][i] += leads[s][peak - before + i];
                }
            }
            beats++;
        }
        if (beats == 0)
        {
            return null;
        }
        final int[][] stored = new int[signals][length];
        for (int s = 0; s < signals; s++)
        {
            final double factor = rhythm.getMetaData().getResolution(s).getValue();
            for (int i = 0; i < length; i++)
            {
                average[s][i] /= beats;
                stored[s][i] = (int) Math.round(average[s][i] / factor);
            }
        }
        final List<Double> rrs = new ArrayList<>();
        for (int i = 1; i < peaks.size(); i++)
        {
            rrs.add((peaks.get(i) - peaks.get(i - 1)) / hertz);
        }
        final double rr = rrs.stream().mapToDouble(Double::doubleValue).average().orElse(0);
        final MutableSampleArray2D averageArray = MutableSampleArray2D.createArray(rhythm.getMetaData(), stored);
        final IImmutableMeasurementSet measurements = measureAverage(average, before, rr, hertz, rhythm.getMetaData(), averageArray);
        return new Result(averageArray.cloneReadOnly(), measurements);
    }

    /**
     * Measures the rhythm again with the measurements set by hand (intervals from moved wave boundaries, an edited heart
     * rate): those stand, the heart rate and the corrected QT follow from them. The given average beats are kept.
     */
    public static Result remeasure(IImmutableSampleList2D rhythm, IImmutableSampleList2D average, IImmutableMeasurementSet edited)
    {
        final Result measured = measure(rhythm);
        if (measured == null || edited == null)
        {
            return measured;
        }
        final IMutableMeasurementSet set = measured.getMeasurements().cloneWritable();
        for (final ISignal signal : new ISignal[] { ECalculatedSignal.P_DUR, ECalculatedSignal.PQ, ECalculatedSignal.QRS,
            ECalculatedSignal.QT, ECalculatedSignal.ETM_RR, ENumericSignal.HR })
        {
            if (edited.containsMeasurementFor(signal))
            {
                set.put(edited.get(signal));
            }
        }
        final Measurement rr = set.get(ECalculatedSignal.ETM_RR);
        if (rr != null && rr.getValueInBaseUnit() > 0)
        {
            final double seconds = rr.getValueInBaseUnit();
            set.put(new Measurement(ECalculatedSignal.ETM_HR, EResolution.NONE, (int) Math.round(60.0 / seconds)));
            final Measurement qt = set.get(ECalculatedSignal.QT);
            if (qt != null)
            {
                set.put(new Measurement(ECalculatedSignal.QTC, EResolution.MILLI, (int) Math.round(qt.getValueInBaseUnit() / Math.sqrt(seconds) * 1000)));
                set.put(new Measurement(ECalculatedSignal.QTC_FRIDERICIA, EResolution.MILLI,
                        (int) Math.round(qt.getValueInBaseUnit() / Math.cbrt(seconds) * 1000)));
            }
        }
        return new Result(average != null ? average : measured.getAverage(), set.cloneReadOnly());
    }

    /** The sample indices of the R peaks of the leads (QRS detection on the spatial velocity). */
    public static List<Integer> detectRPeaks(IImmutableSampleList2D samples)
    {
        if (samples == null || samples.getSampleCount() == 0 || samples.getSignalCount() == 0)
        {
            return new ArrayList<>();
        }
        return detectQrs(toVolt(samples), samples.getMetaData().getSamplingFrequency().getHertz());
    }

    private static double[][] toVolt(IImmutableSampleList2D samples)
    {
        final int signals = samples.getSignalCount();
        final int count = samples.getSampleCount();
        final double[][] leads = new double[signals][count];
        for (int s = 0; s < signals; s++)
        {
            final double factor = samples.getMetaData().getResolution(s).getValue();
            for (int i = 0; i < count; i++)
            {
                final int value = samples.getValue(s, i);
                leads[s][i] = value == ISampleList.INVALID_VALUE ? 0 : value * factor;
            }
        }
        return leads;
    }

    /** The spatial velocity: summed absolute slopes of all leads, smoothed over 40 ms. */
    private static double[] spatialVelocity(double[][] leads, int from, int to, double hertz)
    {
        final double[] velocity = new double[to - from];
        for (int i = Math.max(from, 1); i < to; i++)
        {
            double sum = 0;
            for (final double[] lead : leads)
            {
                sum += Math.abs(lead[i] - lead[i - 1]);
            }
            velocity[i - from] = sum;
        }
        final int window = Math.max(1, (int) Math.round(0.040 * hertz));
        final double[] smooth = new double[velocity.length];
        double running = 0;
        for (int i = 0; i < velocity.length; i++)
        {
            running += velocity[i];
            if (i >= window)
            {
                running -= velocity[i - window];
            }
            smooth[Math.max(0, i - window / 2)] = running / window;
        }
        return smooth;
    }

    private static List<Integer> detectQrs(double[][] leads, double hertz)
    {
        final int count = leads[0].length;
        final double[] velocity = spatialVelocity(leads, 0, count, hertz);
        double max = 0;
        for (final double v : velocity)
        {
            max = Math.max(max, v);
        }
        final List<Integer> peaks = new ArrayList<>();
        if (max <= 0)
        {
            return peaks;
        }
        final double threshold = 0.35 * max;
        final int refractory = (int) Math.round(0.250 * hertz);
        final int search = (int) Math.round(0.060 * hertz);
        int i = 0;
        while (i < count)
        {
            if (velocity[i] > threshold)
            {
                int best = i;
                for (int j = i; j < Math.min(count, i + search); j++)
                {
                    best = velocity[j] > velocity[best] ? j : best;
                }
                peaks.add(rPeak(leads, best, search, count));
                i = best + refractory;
            }
            else
            {
                i++;
            }
        }
        return peaks;
    }

    /** The R peak: the largest absolute deflection of the leads near the velocity maximum. */
    private static int rPeak(double[][] leads, int center, int search, int count)
    {
        int best = center;
        double bestValue = -1;
        for (int j = Math.max(0, center - search); j < Math.min(count, center + search); j++)
        {
            double sum = 0;
            for (final double[] lead : leads)
            {
                sum += Math.abs(lead[j]);
            }
            if (sum > bestValue)
            {
                bestValue = sum;
                best = j;
            }
        }
        return best;
    }

    private static IImmutableMeasurementSet measureAverage(double[][] average, int r, double rr, double hertz,
            ISampleList2D.MetaData metaData, MutableSampleArray2D marks)
    {
        final int length = average[0].length;
        final double[] velocity = spatialVelocity(average, 0, length, hertz);
        final double peak = max(velocity);
        final double limit = 0.10 * peak;
        final int hold = Math.max(1, (int) Math.round(0.010 * hertz));
        int onset = r;
        while (onset > hold && !below(velocity, onset - hold, onset, limit))
        {
            onset--;
        }
        int offset = r;
        while (offset < length - hold - 1 && !below(velocity, offset, offset + hold, limit))
        {
            offset++;
        }
        final double[] baseline = new double[average.length];
        final int baseFrom = Math.max(0, onset - (int) Math.round(0.020 * hertz));
        for (int s = 0; s < average.length; s++)
        {
            baseline[s] = average[s][baseFrom];
        }

        // P wave: the activity between 300 ms and 30 ms before the QRS onset.
        final int pFrom = Math.max(0, onset - (int) Math.round(0.300 * hertz));
        final int pTo = Math.max(pFrom, onset - (int) Math.round(0.030 * hertz));
        final int[] p = wave(average, baseline, pFrom, pTo);
        // T wave: from 80 ms after the QRS offset to 60 % of the RR interval after the R peak.
        final int tFrom = Math.min(length - 1, offset + (int) Math.round(0.080 * hertz));
        final int tTo = Math.min(length - 1, r + (int) Math.round(Math.max(0.3, 0.6 * rr) * hertz));
        final int[] t = wave(average, baseline, tFrom, tTo);

        // the wave boundaries are marked on the average beats, where the views show them and the remeasure tool moves them
        marks.setFlag(onset, EMarker.QRS_ONSET);
        marks.setFlag(offset, EMarker.QRS_OFFSET);
        if (p != null)
        {
            marks.setFlag(p[0], EMarker.P_ONSET);
            marks.setFlag(p[1], EMarker.P_OFFSET);
        }
        if (t != null)
        {
            marks.setFlag(t[1], EMarker.T_OFFSET);
        }
        final IMutableMeasurementSet set = IMutableMeasurementSet.create();
        if (rr > 0)
        {
            set.put(new Measurement(ECalculatedSignal.ETM_HR, EResolution.NONE, (int) Math.round(60.0 / rr)));
            set.put(new Measurement(ECalculatedSignal.ETM_RR, EResolution.MILLI, (int) Math.round(rr * 1000)));
        }
        set.put(ms(ECalculatedSignal.QRS, offset - onset, hertz));
        if (p != null)
        {
            set.put(ms(ECalculatedSignal.P_DUR, p[1] - p[0], hertz));
            set.put(ms(ECalculatedSignal.PQ, onset - p[0], hertz));
        }
        if (t != null)
        {
            final double qt = (t[1] - onset) / hertz;
            set.put(ms(ECalculatedSignal.QT, t[1] - onset, hertz));
            if (rr > 0)
            {
                set.put(new Measurement(ECalculatedSignal.QTC, EResolution.MILLI, (int) Math.round(qt / Math.sqrt(rr) * 1000)));
                set.put(new Measurement(ECalculatedSignal.QTC_FRIDERICIA, EResolution.MILLI, (int) Math.round(qt / Math.cbrt(rr) * 1000)));
            }
        }
        measureLeads(set, average, baseline, metaData, onset, offset, r, p, t, hertz);
        final int leadI = metaData.indexOf(EECGSignal.ECG_I);
        final int leadAvf = metaData.indexOf(EECGSignal.ECG_AVF);
        if (leadI >= 0 && leadAvf >= 0)
        {
            set.put(axis(ECalculatedSignal.AXIS_QRS, average, baseline, leadI, leadAvf, onset, offset));
            if (p != null)
            {
                set.put(axis(ECalculatedSignal.AXIS_P, average, baseline, leadI, leadAvf, p[0], p[1]));
            }
            if (t != null)
            {
                set.put(axis(ECalculatedSignal.AXIS_T, average, baseline, leadI, leadAvf, t[0], t[1]));
            }
        }
        return set.cloneReadOnly();
    }

    /**
     * The amplitudes of each lead against the baseline before the QRS: P and T at their largest
     * deviation, Q and S the deepest negative before and after the R peak inside the QRS, R the
     * highest positive, ST 60 ms after the QRS offset; Q duration from the QRS onset to the R upstroke.
     */
    private static void measureLeads(IMutableMeasurementSet set, double[][] average, double[] baseline, ISampleList2D.MetaData metaData,
            int onset, int offset, int r, int[] p, int[] t, double hertz)
    {
        final int length = average[0].length;
        for (int s = 0; s < average.length; s++)
        {
            final ISignal lead = metaData.getSignalIds().get(s);
            final double[] v = average[s];
            int rIndex = onset;
            for (int i = onset; i <= offset && i < length; i++)
            {
                rIndex = v[i] > v[rIndex] ? i : rIndex;
            }
            double q = 0;
            int qEnd = onset;
            for (int i = onset; i < rIndex; i++)
            {
                if (v[i] - baseline[s] < q)
                {
                    q = v[i] - baseline[s];
                }
                if (v[i] - baseline[s] < 0)
                {
                    qEnd = i + 1;
                }
            }
            double sWave = 0;
            for (int i = rIndex; i <= offset && i < length; i++)
            {
                sWave = Math.min(sWave, v[i] - baseline[s]);
            }
            put(set, ELeadMeasurement.R_AMPLITUDE, lead, Math.max(0, v[rIndex] - baseline[s]));
            put(set, ELeadMeasurement.Q_AMPLITUDE, lead, q);
            put(set, ELeadMeasurement.S_AMPLITUDE, lead, sWave);
            set.put(new Measurement(ELeadMeasurement.Q_DURATION.getSignalForLead(lead), EResolution.MILLI,
                    (int) Math.round((qEnd - onset) / hertz * 1000)));
            final int st = Math.min(length - 1, offset + (int) Math.round(0.060 * hertz));
            put(set, ELeadMeasurement.ST_AMPLITUDE, lead, v[st] - baseline[s]);
            if (p != null)
            {
                put(set, ELeadMeasurement.P_AMPLITUDE, lead, extreme(v, baseline[s], p[0], p[1]));
            }
            if (t != null)
            {
                put(set, ELeadMeasurement.T_AMPLITUDE, lead, extreme(v, baseline[s], t[0], t[1]));
            }
        }
    }

    private static double extreme(double[] values, double baseline, int from, int to)
    {
        double extreme = 0;
        for (int i = from; i <= to && i < values.length; i++)
        {
            extreme = Math.abs(values[i] - baseline) > Math.abs(extreme) ? values[i] - baseline : extreme;
        }
        return extreme;
    }

    private static void put(IMutableMeasurementSet set, ELeadMeasurement measurement, ISignal lead, double volt)
    {
        set.put(new Measurement(measurement.getSignalForLead(lead), EResolution.MICRO, (int) Math.round(volt * 1e6)));
    }

    private static double max(double[] values)
    {
        double max = 0;
        for (final double v : values)
        {
            max = Math.max(max, v);
        }
        return max;
    }

    private static boolean below(double[] values, int from, int to, double limit)
    {
        for (int i = Math.max(0, from); i < Math.min(values.length, to); i++)
        {
            if (values[i] >= limit)
            {
                return false;
            }
        }
        return true;
    }

    /**
     * The span of a wave in the window: the summed deviation of the leads from the baseline peaks
     * inside it; the wave is where the deviation exceeds 20 % of that peak. Null when flat.
     */
    private static int[] wave(double[][] average, double[] baseline, int from, int to)
    {
        if (to - from < 3)
        {
            return null;
        }
        final double[] deviation = new double[to - from];
        for (int i = from; i < to; i++)
        {
            double sum = 0;
            for (int s = 0; s < average.length; s++)
            {
                sum += Math.abs(average[s][i] - baseline[s]);
            }
            deviation[i - from] = sum;
        }
        int peak = 0;
        for (int i = 1; i < deviation.length; i++)
        {
            peak = deviation[i] > deviation[peak] ? i : peak;
        }
        if (deviation[peak] <= 0)
        {
            return null;
        }
        final double limit = 0.2 * deviation[peak];
        int start = peak;
        while (start > 0 && deviation[start - 1] > limit)
        {
            start--;
        }
        int end = peak;
        while (end < deviation.length - 1 && deviation[end + 1] > limit)
        {
            end++;
        }
        return new int[] { from + start, from + end };
    }

    private static Measurement ms(ISignal signal, int samples, double hertz)
    {
        return new Measurement(signal, EResolution.MILLI, (int) Math.round(samples / hertz * 1000));
    }

    /** The frontal axis from the net areas of the wave in leads I and aVF, in degrees. */
    private static Measurement axis(ISignal signal, double[][] average, double[] baseline, int leadI, int leadAvf, int from, int to)
    {
        double areaI = 0;
        double areaAvf = 0;
        for (int i = from; i <= to && i < average[0].length; i++)
        {
            areaI += average[leadI][i] - baseline[leadI];
            areaAvf += average[leadAvf][i] - baseline[leadAvf];
        }
        return new Measurement(signal, EResolution.NONE, (int) Math.round(Math.toDegrees(Math.atan2(areaAvf, areaI))));
    }
}
