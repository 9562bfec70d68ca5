package ch.schiller.recording.saecg.analyze;

import ch.schiller.ecg.data.EECGSignal;
import ch.schiller.ecg.data.EResolution;
import ch.schiller.ecg.data.EUnit;
import ch.schiller.ecg.data.ISignal;
import ch.schiller.ecg.data.measurement.IImmutableMeasurementSet;
import ch.schiller.ecg.data.measurement.IMutableMeasurementSet;
import ch.schiller.ecg.data.measurement.Measurement;
import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.ecg.data.sample.ISampleList2D;
import ch.schiller.ecg.data.sample.MutableSampleArray2D;
import ch.schiller.ecg.data.sample.meta.Resolution;
import ch.schiller.ui.contentheader.IContentHeaderNode;

import java.util.Arrays;
import java.util.List;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.geometry.Insets;
import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Region;

// Replacement for the missing library type ch.schiller.recording.saecg.analyze.SaEcgMeasurementNode, written from its
// callers: shows the signal-averaged ECG values (filtered QRS duration, RMS of its last 40 ms, duration of the low
// amplitude signal below 40 uV), the master lead and its polarity. measure() computes them from the averaged X, Y, Z
// leads: 40 Hz bidirectional high-pass (zero phase), vector magnitude, QRS onset and offset against the noise level.
public class SaEcgMeasurementNode extends GridPane implements IContentHeaderNode
{
    /** The signal-averaged ECG values, in seconds and volt. */
    public enum ESaEcgSignal implements ISignal
    {
        QRSD_FILTERED("fQRSd", EUnit.Second),
        RMS40("RMS40", EUnit.Volt),
        LAS40("LAS40", EUnit.Second),
        NOISE("Noise", EUnit.Volt);

        private final String displayName;
        private final EUnit baseUnit;

        ESaEcgSignal(String displayName, EUnit baseUnit)
        {
            this.displayName = displayName;
            this.baseUnit = baseUnit;
        }

        @Override
        public EUnit getBaseUnit()
        {
            return baseUnit;
        }

        @Override
        public String getDisplayName()
        {
            return displayName;
        }
    }

    /** The filtered X, Y, Z leads with their vector magnitude, and the values measured on them. */
    public static final class Result
    {
        private final IImmutableSampleList2D filtered;
        private final IImmutableMeasurementSet measurements;

        Result(IImmutableSampleList2D filtered, IImmutableMeasurementSet measurements)
        {
            this.filtered = filtered;
            this.measurements = measurements;
        }

        public IImmutableSampleList2D getFiltered()
        {
            return filtered;
        }

        public IImmutableMeasurementSet getMeasurements()
        {
            return measurements;
        }
    }

    private static final double HIGH_PASS_HZ = 40.0;
    private static final double LAS_LIMIT_VOLT = 40e-6;

    private final ObjectProperty<IImmutableMeasurementSet> measurements = new SimpleObjectProperty<>();
    private final ObjectProperty<ISignal> masterlead = new SimpleObjectProperty<>();
    private final BooleanProperty polarity = new SimpleBooleanProperty(true);
    private final Label qrsd = new Label();
    private final Label rms40 = new Label();
    private final Label las40 = new Label();
    private final Label lead = new Label();

    public SaEcgMeasurementNode()
    {
        getStyleClass().add("saecg-measurement-node");
        setHgap(10);
        setPadding(new Insets(5));
        addRow(0, new Label(ESaEcgSignal.QRSD_FILTERED.getDisplayName()), qrsd);
        addRow(1, new Label(ESaEcgSignal.RMS40.getDisplayName()), rms40);
        addRow(2, new Label(ESaEcgSignal.LAS40.getDisplayName()), las40);
        addRow(3, new Label("Lead"), lead);
        measurements.addListener((obs, oldValue, newValue) -> update());
        masterlead.addListener((obs, oldValue, newValue) -> update());
        polarity.addListener((obs, oldValue, newValue) -> update());
        update();
    }

    @Override
    public HBox getHeader()
    {
        return new HBox(new Label("SA-ECG"));
    }

    @Override
    public Region getContent()
    {
        return this;
    }

    public ObjectProperty<IImmutableMeasurementSet> measurementsProperty()
    {
        return measurements;
    }

    public ObjectProperty<ISignal> masterleadProperty()
    {
        return masterlead;
    }

    /** True for a positive master lead. */
    public BooleanProperty polarityProperty()
    {
        return polarity;
    }

    private void update()
    {
        final IImmutableMeasurementSet set = measurements.get();
        qrsd.setText(format(set, ESaEcgSignal.QRSD_FILTERED, 1000, "ms"));
        rms40.setText(format(set, ESaEcgSignal.RMS40, 1e6, "uV"));
        las40.setText(format(set, ESaEcgSignal.LAS40, 1000, "ms"));
        lead.setText(masterlead.get() == null ? "--" : (polarity.get() ? "+" : "-") + masterlead.get().getDisplayName());
    }

    private static String format(IImmutableMeasurementSet set, ISignal signal, double scale, String unit)
    {
        final Measurement measurement = set == null ? null : set.get(signal);
        return measurement == null ? "--" : Math.round(measurement.getValueInBaseUnit() * scale) + " " + unit;
    }

    /** Filters the averaged X, Y, Z leads and measures the filtered QRS; null without X, Y, Z. */
    public static Result measure(IImmutableSampleList2D average)
    {
        if (average == null || average.getSampleCount() == 0)
        {
            return null;
        }
        final int[] xyz = findXyz(average);
        if (xyz == null)
        {
            return null;
        }
        final double hertz = average.getMetaData().getSamplingFrequency().getHertz();
        final int count = average.getSampleCount();
        final double[][] volts = new double[3][];
        for (int lead = 0; lead < 3; lead++)
        {
            final double factor = average.getMetaData().getResolution(xyz[lead]).getValue();
            final double[] values = new double[count];
            for (int i = 0; i < count; i++)
            {
                values[i] = average.getValue(xyz[lead], i) * factor;
            }
            volts[lead] = highPass(values, hertz);
        }
        final double[] vm = new double[count];
        for (int i = 0; i < count; i++)
        {
            vm[i] = Math.sqrt(volts[0][i] * volts[0][i] + volts[1][i] * volts[1][i] + volts[2][i] * volts[2][i]);
        }

        final Resolution micro = Resolution.ONE_MICRO;
        final int[][] stored = new int[4][count];
        for (int i = 0; i < count; i++)
        {
            for (int lead = 0; lead < 3; lead++)
            {
                stored[lead][i] = (int) Math.round(volts[lead][i] / micro.getValue());
            }
            stored[3][i] = (int) Math.round(vm[i] / micro.getValue());
        }
        final ISampleList2D.MetaData metaData = new ISampleList2D.MetaData(average.getMetaData().getSamplingFrequency(),
                Arrays.asList(EECGSignal.SAECG_X_FILTERED, EECGSignal.SAECG_Y_FILTERED, EECGSignal.SAECG_Z_FILTERED,
                        EECGSignal.SAECG_VM), micro);
        final IImmutableSampleList2D filtered = MutableSampleArray2D.createArray(metaData, stored).cloneReadOnly();
        return new Result(filtered, measureQrs(vm, hertz));
    }

    private static int[] findXyz(IImmutableSampleList2D average)
    {
        final List<ISignal> signals = average.getMetaData().getSignalIds();
        final int[] xyz = new int[] { -1, -1, -1 };
        final List<String> names = Arrays.asList("X", "Y", "Z");
        for (int i = 0; i < signals.size(); i++)
        {
            final int index = names.indexOf(signals.get(i).getDisplayName());
            if (index >= 0 && xyz[index] < 0)
            {
                xyz[index] = i;
            }
        }
        if (xyz[0] < 0 || xyz[1] < 0 || xyz[2] < 0)
        {
            return signals.size() >= 3 ? new int[] { 0, 1, 2 } : null;
        }
        return xyz;
    }

    /** Second order Butterworth high-pass, run forward and backward, twice: zero phase, fourth order each way. */
    static double[] highPass(double[] values, double hertz)
    {
        final double k = Math.tan(Math.PI * Math.min(HIGH_PASS_HZ, hertz / 4) / hertz);
        final double q = Math.sqrt(2);
        final double norm = 1 / (1 + k * q + k * k);
        final double b0 = norm;
        final double b1 = -2 * norm;
        final double b2 = norm;
        final double a1 = 2 * (k * k - 1) * norm;
        final double a2 = (1 - k * q + k * k) * norm;
        double[] out = values.clone();
        for (int pass = 0; pass < 4; pass++)
        {
            final double[] in = out;
            out = new double[in.length];
            double x1 = 0;
            double x2 = 0;
            double y1 = 0;
            double y2 = 0;
            final boolean forward = pass % 2 == 0;
            for (int n = 0; n < in.length; n++)
            {
                final int i = forward ? n : in.length - 1 - n;
                final double x = in[i];
                final double y = b0 * x + b1 * x1 + b2 * x2 - a1 * y1 - a2 * y2;
                x2 = x1;
                x1 = x;
                y2 = y1;
                y1 = y;
                out[i] = y;
            }
        }
        return out;
    }

    /**
     * The noise is the mean vector magnitude of the quietest 40 ms; the QRS reaches as far before
     * and after the peak as the magnitude exceeds that mean plus three standard deviations. Gives the filtered QRS duration, the RMS of its last 40 ms
     * and the time its end stays below 40 uV.
     */
    private static double mean(double[] values, int from, int count)
    {
        double sum = 0;
        int used = 0;
        for (int i = Math.max(0, from); i < Math.min(values.length, from + count); i++)
        {
            sum += values[i];
            used++;
        }
        return used == 0 ? 0 : sum / used;
    }

    private static IImmutableMeasurementSet measureQrs(double[] vm, double hertz)
    {
        final IMutableMeasurementSet set = IMutableMeasurementSet.create();
        final int window = Math.max(1, (int) Math.round(0.040 * hertz));
        if (vm.length < 3 * window)
        {
            return set.cloneReadOnly();
        }
        // Noise: the quietest 40 ms away from the ends, where the filter settles.
        final int margin = Math.max(window, vm.length / 10);
        double noise = Double.MAX_VALUE;
        double noiseSd = 0;
        for (int from = margin; from + window <= vm.length - margin; from++)
        {
            double sum = 0;
            for (int i = from; i < from + window; i++)
            {
                sum += vm[i];
            }
            final double mean = sum / window;
            if (mean < noise)
            {
                double squares = 0;
                for (int i = from; i < from + window; i++)
                {
                    squares += (vm[i] - mean) * (vm[i] - mean);
                }
                noise = mean;
                noiseSd = Math.sqrt(squares / window);
            }
        }
        if (noise == Double.MAX_VALUE)
        {
            return set.cloneReadOnly();
        }
        final double threshold = noise + 3 * noiseSd;
        int peak = 0;
        for (int i = 1; i < vm.length; i++)
        {
            peak = vm[i] > vm[peak] ? i : peak;
        }
        // Onset and offset: scanning from 200 ms before and after the peak towards it, the first
        // 5 ms whose mean exceeds the threshold.
        final int reach = (int) Math.round(0.200 * hertz);
        final int smooth = Math.max(1, (int) Math.round(0.005 * hertz));
        int onset = Math.max(margin, peak - reach);
        while (onset < peak && mean(vm, onset, smooth) <= threshold)
        {
            onset++;
        }
        int offset = Math.min(vm.length - margin - 1, peak + reach);
        while (offset > peak && mean(vm, offset - smooth + 1, smooth) <= threshold)
        {
            offset--;
        }
        final double qrsd = (offset - onset + 1) / hertz;
        double squares = 0;
        final int from = Math.max(onset, offset - window + 1);
        for (int i = from; i <= offset; i++)
        {
            squares += vm[i] * vm[i];
        }
        final double rms = Math.sqrt(squares / (offset - from + 1));
        int las = offset;
        while (las > onset && vm[las] < LAS_LIMIT_VOLT)
        {
            las--;
        }
        final double lasDuration = (offset - las) / hertz;
        set.put(new Measurement(ESaEcgSignal.QRSD_FILTERED, EResolution.MILLI, (int) Math.round(qrsd * 1000)));
        set.put(new Measurement(ESaEcgSignal.RMS40, EResolution.MICRO, (int) Math.round(rms * 1e6)));
        set.put(new Measurement(ESaEcgSignal.LAS40, EResolution.MILLI, (int) Math.round(lasDuration * 1000)));
        set.put(new Measurement(ESaEcgSignal.NOISE, EResolution.NANO, (int) Math.round(noise * 1e9)));
        return set.cloneReadOnly();
    }
}
