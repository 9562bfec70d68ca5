package ch.schiller.ecg.dataprocessor.fidoli.factory;

import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.ecg.data.sample.ISampleList2D;
import ch.schiller.ecg.dataprocessor.filter.combined.CombinedApplicationFilter;
import ch.schiller.ecg.dataprocessor.spi.IAcquisitionContext;
import ch.schiller.ecg.dataprocessor.spi.IDataPipe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

// Stand-in for the missing library type
// ch.schiller.ecg.dataprocessor.fidoli.factory.FullyDiagnosticBaselineFilterProcessor, written from
// its callers: removes offset and drift below the diagnostic band (high pass at 0.05 Hz).
// Output "wave".
public class FullyDiagnosticBaselineFilterProcessor implements IDataPipe.IProcessor
{
    public static final String OUTPUT = "wave";
    private static final double CUTOFF_HZ = 0.05;

    private ISampleList2D.MetaData metaData;
    private List<List<CombinedApplicationFilter.Biquad>> chains;

    public FullyDiagnosticBaselineFilterProcessor()
    {
    }

    @Override
    public void start(final IAcquisitionContext context)
    {
        metaData = null;
    }

    @Override
    public void process(final IImmutableSampleList2D block, final IDataPipe.IOutput output)
    {
        if (!block.getMetaData().equals(metaData))
        {
            metaData = block.getMetaData();
            chains = new ArrayList<>();
            final double fs = metaData.getSamplingFrequency().getHertz();
            for (int s = 0; s < block.getSignalCount(); s++)
            {
                chains.add(Collections.singletonList(CombinedApplicationFilter.Biquad.highpass(fs, CUTOFF_HZ)));
            }
        }
        output.emit(OUTPUT, CombinedApplicationFilter.filterBlock(block, chains));
    }
}
