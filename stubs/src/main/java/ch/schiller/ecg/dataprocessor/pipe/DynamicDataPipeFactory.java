package ch.schiller.ecg.dataprocessor.pipe;

import ch.schiller.ecg.dataprocessor.spi.DataDeviceProfile;
import ch.schiller.ecg.dataprocessor.spi.IAcquisitionContext;
import ch.schiller.ecg.dataprocessor.spi.IChannelBuffer;
import ch.schiller.ecg.dataprocessor.spi.IDataPipe;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

// Stand-in for the missing library type ch.schiller.ecg.dataprocessor.pipe.DynamicDataPipeFactory,
// written from its callers: pipe builders registered per data source.
public class DynamicDataPipeFactory
{
    private final Map<DataDeviceProfile.DataSourceMetaData, IDataPipeBuilder> builders = new ConcurrentHashMap<>();

    public DynamicDataPipeFactory()
    {
    }

    /** Registers the builder for the source; a null source (the profile has none) is ignored. */
    public void putBuilder(final DataDeviceProfile.DataSourceMetaData source, final IDataPipeBuilder builder)
    {
        if (source != null)
        {
            builders.put(source, builder);
        }
    }

    public boolean hasBuilder(final DataDeviceProfile.DataSourceMetaData source)
    {
        return source != null && builders.containsKey(source);
    }

    /** The pipe for the channel's source, or null when no builder is registered for it. */
    public IDataPipe createDataPipe(final IChannelBuffer channelBuffer, final IAcquisitionContext context)
    {
        final IDataPipeBuilder builder = builders.get(channelBuffer.getDataSource());
        return builder == null ? null : builder.build(channelBuffer, context);
    }

    /** Builds the pipe of one data source. */
    @FunctionalInterface
    public interface IDataPipeBuilder
    {
        IDataPipe build(IChannelBuffer channelBuffer, IAcquisitionContext context);
    }
}
