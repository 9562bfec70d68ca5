package ch.schiller.ecg.dataprocessor.fidoli.factory;

import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.ecg.data.sample.ISampleList;
import ch.schiller.ecg.data.sample.ISampleList2D;
import ch.schiller.ecg.data.sample.MutableSampleArray2D;
import ch.schiller.ecg.dataprocessor.filter.combined.CombinedApplicationFilter;
import ch.schiller.ecg.dataprocessor.spi.IDataPipe;

// Stand-in for the missing library type
// ch.schiller.ecg.dataprocessor.fidoli.factory.InverseHighpassFilterProcessor, written from its
// callers: undoes the first order high pass of the amplifier input (time constant 3.2 s), so the
// signal regains its low frequencies: x = y + (1/tau) * integral(y). Output "wave".
public class InverseHighpassFilterProcessor implements IDataPipe.IProcessor
{
    public static final String OUTPUT = "wave";
    private static final double TIME_CONSTANT_S = 3.2;

    private ISampleList2D.MetaData metaData;
    private double[] integrals;

    public InverseHighpassFilterProcessor()
    {
    }

    @Override
    public void process(final IImmutableSampleList2D block, final IDataPipe.IOutput output)
    {
        if (!block.getMetaData().equals(metaData))
        {
            metaData = block.getMetaData();
            integrals = new double[block.getSignalCount()];
        }
        final double step = 1.0 / (TIME_CONSTANT_S * metaData.getSamplingFrequency().getHertz());
        final int n = block.getSampleCount();
        final int[][] values = new int[block.getSignalCount()][n];
        for (int s = 0; s < values.length; s++)
        {
            for (int i = 0; i < n; i++)
            {
                final int v = block.getValue(s, i);
                if (v == ISampleList.INVALID_VALUE)
                {
                    values[s][i] = v;
                    continue;
                }
                integrals[s] += v * step;
                values[s][i] = (int) Math.round(v + integrals[s]);
            }
        }
        output.emit(OUTPUT, CombinedApplicationFilter.copyFlags(block, MutableSampleArray2D.createArray(metaData, values)));
    }

    @Override
    public void start(final ch.schiller.ecg.dataprocessor.spi.IAcquisitionContext context)
    {
        metaData = null;
    }
}
