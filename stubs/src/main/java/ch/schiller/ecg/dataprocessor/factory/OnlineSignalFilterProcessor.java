package ch.schiller.ecg.dataprocessor.factory;

import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.ecg.data.sample.ISampleList2D;
import ch.schiller.ecg.data.sample.meta.EPowerlineFilter;
import ch.schiller.ecg.dataprocessor.filter.combined.CombinedApplicationFilter;
import ch.schiller.ecg.dataprocessor.spi.IAcquisitionContext;
import ch.schiller.ecg.dataprocessor.spi.IDataPipe;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

// Stand-in for the missing library type ch.schiller.ecg.dataprocessor.factory.OnlineSignalFilterProcessor,
// written from its callers: the display filter during acquisition, the powerline notch of the
// acquisition plus the low pass of the acquisition setting with the given name. Both are read for
// every block, so a changed setting applies at once. Output "data".
public class OnlineSignalFilterProcessor implements IDataPipe.IProcessor
{
    public static final String OUTPUT = "data";

    private final String settingName;
    private IAcquisitionContext context;
    private ISampleList2D.MetaData metaData;
    private EPowerlineFilter powerlineFilter;
    private double cutoff;
    private List<List<CombinedApplicationFilter.Biquad>> chains;

    public OnlineSignalFilterProcessor(final String settingName)
    {
        this.settingName = settingName;
    }

    @Override
    public void start(final IAcquisitionContext acquisitionContext)
    {
        this.context = acquisitionContext;
        this.metaData = null;
    }

    @Override
    public void process(final IImmutableSampleList2D block, final IDataPipe.IOutput output)
    {
        final EPowerlineFilter currentPowerline = context == null ? EPowerlineFilter.OFF : context.getPowerlineFilter();
        final double currentCutoff = context == null ? 0 : CombinedApplicationFilter.lowpassCutoff(context.getSetting(settingName));
        if (!block.getMetaData().equals(metaData) || !Objects.equals(currentPowerline, powerlineFilter) || currentCutoff != cutoff)
        {
            metaData = block.getMetaData();
            powerlineFilter = currentPowerline;
            cutoff = currentCutoff;
            chains = new ArrayList<>();
            final double fs = metaData.getSamplingFrequency().getHertz();
            for (int s = 0; s < block.getSignalCount(); s++)
            {
                chains.add(CombinedApplicationFilter.sections(fs, powerlineFilter, cutoff));
            }
        }
        output.emit(OUTPUT, CombinedApplicationFilter.filterBlock(block, chains));
    }
}
