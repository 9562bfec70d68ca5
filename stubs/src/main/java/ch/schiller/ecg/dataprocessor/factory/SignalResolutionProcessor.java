package ch.schiller.ecg.dataprocessor.factory;

import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.ecg.data.sample.ISampleList;
import ch.schiller.ecg.data.sample.ISampleList2D;
import ch.schiller.ecg.data.sample.MutableSampleArray2D;
import ch.schiller.ecg.data.sample.meta.Resolution;
import ch.schiller.ecg.dataprocessor.filter.combined.CombinedApplicationFilter;
import ch.schiller.ecg.dataprocessor.spi.IDataPipe;

// Stand-in for the missing library type ch.schiller.ecg.dataprocessor.factory.SignalResolutionProcessor,
// written from its callers: converts every signal into one resolution and hands it on as "data".
public class SignalResolutionProcessor implements IDataPipe.IProcessor
{
    public static final String OUTPUT = "data";

    private final Resolution resolution;

    public SignalResolutionProcessor(final Resolution resolution)
    {
        this.resolution = resolution;
    }

    @Override
    public void process(final IImmutableSampleList2D block, final IDataPipe.IOutput output)
    {
        final ISampleList2D.MetaData metaData = block.getMetaData();
        final int n = block.getSampleCount();
        final int[][] values = new int[block.getSignalCount()][n];
        for (int s = 0; s < values.length; s++)
        {
            final Resolution from = metaData.getResolution(s);
            for (int i = 0; i < n; i++)
            {
                final int v = block.getValue(s, i);
                values[s][i] = v == ISampleList.INVALID_VALUE ? v : from.convertIntToResolution(v, resolution);
            }
        }
        final ISampleList2D.MetaData converted = new ISampleList2D.MetaData(metaData.getSamplingFrequency(),
                metaData.getSignalIds(), resolution);
        output.emit(OUTPUT, CombinedApplicationFilter.copyFlags(block, MutableSampleArray2D.createArray(converted, values)));
    }
}
