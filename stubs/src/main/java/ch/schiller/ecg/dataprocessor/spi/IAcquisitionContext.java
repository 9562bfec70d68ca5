package ch.schiller.ecg.dataprocessor.spi;

import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.ecg.data.sample.meta.EPowerlineFilter;

import java.util.concurrent.Executor;

// Stand-in for the missing library type ch.schiller.ecg.dataprocessor.spi.IAcquisitionContext,
// written from its callers: what a running data pipe needs from the acquisition that owns it.
public interface IAcquisitionContext
{
    /** Runs the work of asynchronous pipe stages off the device thread, in order. */
    Executor getExecutor();

    /** Receives a named result of a pipe for a destination. */
    void deliver(EDestination destination, DataDeviceProfile.DataSourceMetaData source, String name,
                 IImmutableSampleList2D data);

    default EPowerlineFilter getPowerlineFilter()
    {
        return EPowerlineFilter.OFF;
    }

    /**
     * The current value of a named acquisition setting, e.g. the display filter a processor is
     * configured with; null when not set.
     */
    default Object getSetting(final String name)
    {
        return null;
    }
}
