package ch.schiller.ecg.dataprocessor.filter.combined;

import ch.schiller.ecg.data.sample.EMarker;
import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.ecg.data.sample.ISampleList;
import ch.schiller.ecg.data.sample.ISampleList2D;
import ch.schiller.ecg.data.sample.MutableSampleArray2D;
import ch.schiller.ecg.data.sample.meta.EPowerlineFilter;
import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.ecg.pdms.model.filter.EApplicableFilter;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

// Stand-in for the missing library type
// ch.schiller.ecg.dataprocessor.filter.combined.CombinedApplicationFilter, written from its callers:
// filters a stored recording's curves for export and print with the powerline notch and the chosen
// low pass, forward and backward so the waves keep their timing. The biquad sections are shared
// with the online processors.
public class CombinedApplicationFilter
{
    private static final Pattern LOWPASS = Pattern.compile("LP_(\\d+)HZ");

    public CombinedApplicationFilter()
    {
    }

    /** The filtered copy of the samples; null stays null. */
    public IImmutableSampleList2D process(final IImmutableSampleList2D samples, final Recording recording,
                                         final EPowerlineFilter powerlineFilter, final EApplicableFilter filter)
    {
        if (samples == null)
        {
            return null;
        }
        final double fs = samples.getMetaData().getSamplingFrequency().getHertz();
        final double cutoff = lowpassCutoff(filter);
        final int n = samples.getSampleCount();
        final int[][] values = new int[samples.getSignalCount()][n];
        for (int s = 0; s < values.length; s++)
        {
            final double[] x = new double[n];
            for (int i = 0; i < n; i++)
            {
                final int v = samples.getValue(s, i);
                x[i] = v == ISampleList.INVALID_VALUE ? (i > 0 ? x[i - 1] : 0) : v;
            }
            for (final Biquad section : sections(fs, powerlineFilter, cutoff))
            {
                section.filtfilt(x);
            }
            for (int i = 0; i < n; i++)
            {
                final int v = samples.getValue(s, i);
                values[s][i] = v == ISampleList.INVALID_VALUE ? v : (int) Math.round(x[i]);
            }
        }
        return copyFlags(samples, MutableSampleArray2D.createArray(samples.getMetaData(), values));
    }

    /** The notch and low pass sections for the given rate; fresh state on every call. */
    public static List<Biquad> sections(final double fs, final EPowerlineFilter powerlineFilter, final double lowpassCutoff)
    {
        final List<Biquad> sections = new ArrayList<>();
        if (powerlineFilter != null && powerlineFilter.getFrequency() > 0 && powerlineFilter.getFrequency() < fs / 2)
        {
            sections.add(Biquad.notch(fs, powerlineFilter.getFrequency(), 10));
        }
        if (lowpassCutoff > 0 && lowpassCutoff < fs / 2)
        {
            sections.add(Biquad.lowpass(fs, lowpassCutoff));
        }
        return sections;
    }

    /**
     * The low pass cutoff in Hz named by a filter setting: a number, or a constant named like
     * LP_40HZ; 0 (no low pass) for anything else.
     */
    public static double lowpassCutoff(final Object filterSetting)
    {
        if (filterSetting instanceof Number)
        {
            return ((Number) filterSetting).doubleValue();
        }
        if (filterSetting instanceof Enum)
        {
            final Matcher matcher = LOWPASS.matcher(((Enum<?>) filterSetting).name());
            if (matcher.matches())
            {
                return Double.parseDouble(matcher.group(1));
            }
        }
        return 0;
    }

    /** Filters each signal of a block through its own chain of sections, keeping their state. */
    public static IImmutableSampleList2D filterBlock(final ISampleList2D block, final List<List<Biquad>> chains)
    {
        final int n = block.getSampleCount();
        final int[][] values = new int[block.getSignalCount()][n];
        for (int s = 0; s < values.length; s++)
        {
            final List<Biquad> chain = s < chains.size() ? chains.get(s) : new ArrayList<>();
            for (int i = 0; i < n; i++)
            {
                final int v = block.getValue(s, i);
                if (v == ISampleList.INVALID_VALUE)
                {
                    values[s][i] = v;
                    continue;
                }
                double y = v;
                for (final Biquad section : chain)
                {
                    y = section.filter(y);
                }
                values[s][i] = (int) Math.round(y);
            }
        }
        return copyFlags(block, MutableSampleArray2D.createArray(block.getMetaData(), values));
    }

    /** Gives the result the markers of the source block, sample by sample. */
    public static IImmutableSampleList2D copyFlags(final ISampleList2D source, final MutableSampleArray2D result)
    {
        for (int i = 0; i < result.getSampleCount(); i++)
        {
            final int flags = source.getFlags(i);
            for (final EMarker marker : EMarker.values())
            {
                if (marker.isSetIn(flags))
                {
                    result.setFlag(i, marker);
                }
            }
        }
        return result.cloneReadOnly();
    }

    /** A second order IIR section (RBJ cookbook coefficients), direct form I. */
    public static final class Biquad
    {
        private final double b0;
        private final double b1;
        private final double b2;
        private final double a1;
        private final double a2;
        private double x1;
        private double x2;
        private double y1;
        private double y2;
        private boolean primed;

        private Biquad(final double b0, final double b1, final double b2, final double a0, final double a1, final double a2)
        {
            this.b0 = b0 / a0;
            this.b1 = b1 / a0;
            this.b2 = b2 / a0;
            this.a1 = a1 / a0;
            this.a2 = a2 / a0;
        }

        public static Biquad lowpass(final double fs, final double fc)
        {
            final double w = 2 * Math.PI * fc / fs;
            final double alpha = Math.sin(w) / (2 * Math.sqrt(0.5));
            final double c = Math.cos(w);
            return new Biquad((1 - c) / 2, 1 - c, (1 - c) / 2, 1 + alpha, -2 * c, 1 - alpha);
        }

        public static Biquad highpass(final double fs, final double fc)
        {
            final double w = 2 * Math.PI * fc / fs;
            final double alpha = Math.sin(w) / (2 * Math.sqrt(0.5));
            final double c = Math.cos(w);
            return new Biquad((1 + c) / 2, -(1 + c), (1 + c) / 2, 1 + alpha, -2 * c, 1 - alpha);
        }

        public static Biquad notch(final double fs, final double f0, final double q)
        {
            final double w = 2 * Math.PI * f0 / fs;
            final double alpha = Math.sin(w) / (2 * q);
            final double c = Math.cos(w);
            return new Biquad(1, -2 * c, 1, 1 + alpha, -2 * c, 1 - alpha);
        }

        /** Filters one value; the first value primes the state as if the input had been constant. */
        public double filter(final double x)
        {
            if (!primed)
            {
                final double dcGain = (b0 + b1 + b2) / (1 + a1 + a2);
                x1 = x;
                x2 = x;
                y1 = x * dcGain;
                y2 = y1;
                primed = true;
            }
            final double y = b0 * x + b1 * x1 + b2 * x2 - a1 * y1 - a2 * y2;
            x2 = x1;
            x1 = x;
            y2 = y1;
            y1 = y;
            return y;
        }

        public void reset()
        {
            primed = false;
        }

        /** Filters the whole array forward and then backward (no phase shift). */
        public void filtfilt(final double[] x)
        {
            reset();
            for (int i = 0; i < x.length; i++)
            {
                x[i] = filter(x[i]);
            }
            reset();
            for (int i = x.length - 1; i >= 0; i--)
            {
                x[i] = filter(x[i]);
            }
            reset();
        }
    }
}
