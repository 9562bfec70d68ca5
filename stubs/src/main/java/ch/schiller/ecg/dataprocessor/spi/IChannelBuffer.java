package ch.schiller.ecg.dataprocessor.spi;

import ch.schiller.ecg.data.sample.IImmutableSampleList2D;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

// Stand-in for the missing library type ch.schiller.ecg.dataprocessor.spi.IChannelBuffer, written
// from its callers: the channel through which a device hands out the blocks of one data source.
public interface IChannelBuffer
{
    DataDeviceProfile.DataSourceMetaData getDataSource();

    /** Called by the device with each new block; passes it to every consumer. */
    void write(IImmutableSampleList2D block);

    void addConsumer(Consumer<? super IImmutableSampleList2D> consumer);

    void removeConsumer(Consumer<? super IImmutableSampleList2D> consumer);

    static IChannelBuffer create(final DataDeviceProfile.DataSourceMetaData source)
    {
        return new Channel(source);
    }

    /** Hands each block on at once, on the writing thread. */
    final class Channel implements IChannelBuffer
    {
        private final DataDeviceProfile.DataSourceMetaData source;
        private final List<Consumer<? super IImmutableSampleList2D>> consumers = new CopyOnWriteArrayList<>();

        private Channel(final DataDeviceProfile.DataSourceMetaData source)
        {
            this.source = source;
        }

        @Override
        public DataDeviceProfile.DataSourceMetaData getDataSource()
        {
            return source;
        }

        @Override
        public void write(final IImmutableSampleList2D block)
        {
            for (final Consumer<? super IImmutableSampleList2D> consumer : consumers)
            {
                consumer.accept(block);
            }
        }

        @Override
        public void addConsumer(final Consumer<? super IImmutableSampleList2D> consumer)
        {
            consumers.add(consumer);
        }

        @Override
        public void removeConsumer(final Consumer<? super IImmutableSampleList2D> consumer)
        {
            consumers.remove(consumer);
        }
    }
}
