package ch.schiller.ecg.dataprocessor.lqm.factory;

import ch.schiller.ecg.data.sample.EMarker;
import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.ecg.data.sample.ISampleList;
import ch.schiller.ecg.data.sample.ISampleList2D;
import ch.schiller.ecg.data.sample.MutableSampleArray2D;
import ch.schiller.ecg.data.sample.meta.Resolution;
import ch.schiller.ecg.data.sample.meta.SamplingFrequency;
import ch.schiller.ecg.dataprocessor.spi.IAcquisitionContext;
import ch.schiller.ecg.dataprocessor.spi.IDataPipe;

import java.util.ArrayDeque;
import java.util.Deque;

// Stand-in for the missing library type ch.schiller.ecg.dataprocessor.lqm.factory.LQMProcessor,
// written from its callers: lead quality measurement. For each block it rates every lead GOOD (0),
// NOISY (1: high frequency noise above 50 uV or a span above 8 mV) or OFF (2: mostly invalid or
// marked lead off), takes the worst rating of the last blocks (the given count) and hands on one
// sample with a rating per lead as "leadquality".
public class LQMProcessor implements IDataPipe.IProcessor
{
    public static final String OUTPUT = "leadquality";
    public static final int GOOD = 0;
    public static final int NOISY = 1;
    public static final int OFF = 2;

    private final int blocks;
    private final Deque<int[]> history = new ArrayDeque<>();
    private ISampleList2D.MetaData metaData;

    public LQMProcessor(final int blocks)
    {
        this.blocks = Math.max(1, blocks);
    }

    @Override
    public void start(final IAcquisitionContext context)
    {
        history.clear();
        metaData = null;
    }

    @Override
    public void process(final IImmutableSampleList2D block, final IDataPipe.IOutput output)
    {
        final int n = block.getSampleCount();
        if (n == 0)
        {
            return;
        }
        if (!block.getMetaData().equals(metaData))
        {
            metaData = block.getMetaData();
            history.clear();
        }
        final int[] ratings = new int[block.getSignalCount()];
        for (int s = 0; s < ratings.length; s++)
        {
            ratings[s] = rate(block, s);
        }
        history.addLast(ratings);
        while (history.size() > blocks)
        {
            history.removeFirst();
        }
        final int[] worst = new int[ratings.length];
        for (final int[] past : history)
        {
            for (int s = 0; s < worst.length; s++)
            {
                worst[s] = Math.max(worst[s], past[s]);
            }
        }
        final SamplingFrequency rate = SamplingFrequency.of(metaData.getSamplingFrequency().getHertz() / n);
        final ISampleList2D.MetaData qualityMetaData = new ISampleList2D.MetaData(rate, metaData.getSignalIds(), Resolution.ONE);
        final MutableSampleArray2D quality = MutableSampleArray2D.createEmptyArray(qualityMetaData, 1);
        quality.addSample(worst, 0);
        output.emit(OUTPUT, quality.cloneReadOnly());
    }

    private static int rate(final ISampleList2D block, final int signal)
    {
        final double unitInMicroVolt = block.getMetaData().getResolution(signal).getValue() * 1e6;
        final int n = block.getSampleCount();
        int invalid = 0;
        double min = Double.MAX_VALUE;
        double max = -Double.MAX_VALUE;
        double noise = 0;
        int noiseCount = 0;
        for (int i = 0; i < n; i++)
        {
            final int v = block.getValue(signal, i);
            if (v == ISampleList.INVALID_VALUE || EMarker.LEAD_OFF.isSetIn(block.getFlags(i)))
            {
                invalid++;
                continue;
            }
            final double uv = v * unitInMicroVolt;
            min = Math.min(min, uv);
            max = Math.max(max, uv);
            if (i >= 2 && block.getValue(signal, i - 1) != ISampleList.INVALID_VALUE && block.getValue(signal, i - 2) != ISampleList.INVALID_VALUE)
            {
                final double second = uv - 2 * block.getValue(signal, i - 1) * unitInMicroVolt + block.getValue(signal, i - 2) * unitInMicroVolt;
                noise += second * second;
                noiseCount++;
            }
        }
        if (invalid * 2 >= n)
        {
            return OFF;
        }
        final double rms = noiseCount == 0 ? 0 : Math.sqrt(noise / noiseCount);
        return rms > 50 || max - min > 8000 ? NOISY : GOOD;
    }
}
