package ch.schiller.ecg.dataprocessor.spi;

import ch.schiller.ecg.data.sample.meta.SamplingFrequency;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

// Stand-in for the missing library type ch.schiller.ecg.dataprocessor.spi.DataDeviceProfile, written
// from its callers: the data sources a device offers in one mode of operation.
public class DataDeviceProfile
{
    private final String name;
    private final Map<EDataType, DataSourceMetaData> sources = new EnumMap<>(EDataType.class);

    public DataDeviceProfile(final String name, final DataSourceMetaData... sources)
    {
        this.name = name;
        for (final DataSourceMetaData source : sources)
        {
            this.sources.put(source.getDataType(), source);
        }
    }

    public String getName()
    {
        return name;
    }

    /** The source of the given type, or null when the profile has none. */
    public DataSourceMetaData getDataSourceMetaData(final EDataType dataType)
    {
        return sources.get(dataType);
    }

    public Map<EDataType, DataSourceMetaData> getDataSources()
    {
        return Collections.unmodifiableMap(sources);
    }

    /**
     * One data source of a device. Each device creates its sources once, so a source is told apart
     * by identity (it is the key under which pipe builders are registered).
     */
    public static final class DataSourceMetaData
    {
        private final String name;
        private final EDataType dataType;
        private final SamplingFrequency samplingFrequency;

        public DataSourceMetaData(final String name, final EDataType dataType, final SamplingFrequency samplingFrequency)
        {
            this.name = name;
            this.dataType = dataType;
            this.samplingFrequency = samplingFrequency;
        }

        public String getName()
        {
            return name;
        }

        public EDataType getDataType()
        {
            return dataType;
        }

        public SamplingFrequency getSamplingFrequency()
        {
            return samplingFrequency;
        }

        @Override
        public String toString()
        {
            return name + "/" + dataType;
        }
    }
}
