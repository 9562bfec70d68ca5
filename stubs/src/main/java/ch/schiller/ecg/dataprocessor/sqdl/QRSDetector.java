package ch.schiller.ecg.dataprocessor.sqdl;

import ch.schiller.ecg.data.ENumericSignal;
import ch.schiller.ecg.data.ISignal;
import ch.schiller.ecg.data.sample.EMarker;
import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.ecg.data.sample.ISampleList;
import ch.schiller.ecg.data.sample.ISampleList2D;
import ch.schiller.ecg.data.sample.MutableSampleArray2D;
import ch.schiller.ecg.data.sample.meta.Resolution;
import ch.schiller.ecg.dataprocessor.spi.IAcquisitionContext;
import ch.schiller.ecg.dataprocessor.spi.IDataPipe;
import ch.schiller.ecg.dataprocessor.sqdl.config.EQRSDetectorAlgorithm;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.Deque;

// Stand-in for the missing library type ch.schiller.ecg.dataprocessor.sqdl.QRSDetector, written from
// its callers. Detects QRS complexes sample by sample: the summed absolute slope of the leads is
// averaged over 100 ms, and a beat is found where this energy rises through 35 % of its recent
// peak, at least 250 ms after the previous beat. Outputs "wave" (the input with QRS_TRIGGER set at
// each detection) and "hr" (the heart rate in bpm from the mean of the last RR intervals, invalid
// until two beats were seen or when no beat came for 3 s).
public class QRSDetector implements IDataPipe.IProcessor
{
    public static final String OUTPUT_WAVE = "wave";
    public static final String OUTPUT_HR = "hr";
    private static final int MAX_LEADS = 8;

    private final int averagedIntervals;
    private final EQRSDetectorAlgorithm algorithm;

    private ISampleList2D.MetaData metaData;
    private ISampleList2D.MetaData hrMetaData;
    private int[] previous;
    private double[] window;
    private int windowPos;
    private double windowSum;
    private double peak;
    private double decay;
    private double lastEnergy;
    private long sampleCounter;
    private long lastBeat;
    private final Deque<Long> intervals = new ArrayDeque<>();
    private int heartRate;

    public QRSDetector(final int averagedIntervals, final EQRSDetectorAlgorithm algorithm)
    {
        this.averagedIntervals = Math.max(1, averagedIntervals);
        this.algorithm = algorithm;
    }

    public EQRSDetectorAlgorithm getAlgorithm()
    {
        return algorithm;
    }

    @Override
    public void start(final IAcquisitionContext context)
    {
        metaData = null;
    }

    private void reset(final ISampleList2D.MetaData newMetaData)
    {
        metaData = newMetaData;
        final double fs = metaData.getSamplingFrequency().getHertz();
        hrMetaData = new ISampleList2D.MetaData(metaData.getSamplingFrequency(),
                Collections.singletonList((ISignal) ENumericSignal.HR), Resolution.ONE);
        previous = null;
        window = new double[Math.max(1, (int) Math.round(0.1 * fs))];
        windowPos = 0;
        windowSum = 0;
        peak = 0;
        decay = Math.pow(0.5, 1.0 / (2 * fs));
        lastEnergy = 0;
        sampleCounter = 0;
        lastBeat = -1;
        intervals.clear();
        heartRate = ISampleList.INVALID_VALUE;
    }

    @Override
    public void process(final IImmutableSampleList2D block, final IDataPipe.IOutput output)
    {
        if (!block.getMetaData().equals(metaData))
        {
            reset(block.getMetaData());
        }
        final double fs = metaData.getSamplingFrequency().getHertz();
        final int leads = Math.min(MAX_LEADS, block.getSignalCount());
        final double[] scale = new double[leads];
        for (int s = 0; s < leads; s++)
        {
            scale[s] = metaData.getResolution(s).getValue();
        }
        final int n = block.getSampleCount();
        final MutableSampleArray2D wave = MutableSampleArray2D.createEmptyArray(metaData, n);
        wave.add(block);
        final MutableSampleArray2D hr = MutableSampleArray2D.createEmptyArray(hrMetaData, n);
        for (int i = 0; i < n; i++)
        {
            double slope = 0;
            if (previous == null)
            {
                previous = new int[leads];
                for (int s = 0; s < leads; s++)
                {
                    previous[s] = block.getValue(s, i);
                }
            }
            for (int s = 0; s < leads; s++)
            {
                final int v = block.getValue(s, i);
                if (v != ISampleList.INVALID_VALUE && previous[s] != ISampleList.INVALID_VALUE)
                {
                    slope += Math.abs(v - previous[s]) * scale[s];
                }
                previous[s] = v;
            }
            windowSum += slope - window[windowPos];
            window[windowPos] = slope;
            windowPos = (windowPos + 1) % window.length;
            final double energy = windowSum / window.length;
            peak = Math.max(peak * decay, energy);
            final double threshold = 0.35 * peak;
            final boolean refractory = lastBeat >= 0 && (sampleCounter - lastBeat) < 0.25 * fs;
            int flags = 0;
            if (energy > threshold && lastEnergy <= threshold && peak > 0 && !refractory)
            {
                if (lastBeat >= 0)
                {
                    intervals.addLast(sampleCounter - lastBeat);
                    while (intervals.size() > averagedIntervals)
                    {
                        intervals.removeFirst();
                    }
                    double sum = 0;
                    for (final long interval : intervals)
                    {
                        sum += interval;
                    }
                    heartRate = (int) Math.round(60.0 * fs / (sum / intervals.size()));
                }
                lastBeat = sampleCounter;
                wave.setFlag(i, EMarker.QRS_TRIGGER);
                flags = EMarker.QRS_TRIGGER.getMask();
            }
            if (lastBeat >= 0 && sampleCounter - lastBeat > 3 * fs)
            {
                heartRate = ISampleList.INVALID_VALUE;
                intervals.clear();
            }
            lastEnergy = energy;
            hr.addSample(new int[] {heartRate}, flags);
            sampleCounter++;
        }
        output.emit(OUTPUT_WAVE, wave.cloneReadOnly());
        output.emit(OUTPUT_HR, hr.cloneReadOnly());
    }

    /** The heart rate of the last detected beats in bpm, or ISampleList.INVALID_VALUE. */
    public int getHeartRate()
    {
        return heartRate;
    }
}
