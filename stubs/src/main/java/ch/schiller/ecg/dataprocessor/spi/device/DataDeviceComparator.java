package ch.schiller.ecg.dataprocessor.spi.device;

import java.util.Comparator;

// Stand-in for the missing library type ch.schiller.ecg.dataprocessor.spi.device.DataDeviceComparator,
// written from its callers: orders devices by display name, then type and unique id.
public class DataDeviceComparator implements Comparator<IDataDevice>
{
    private static final Comparator<String> TEXT = Comparator.nullsLast(String.CASE_INSENSITIVE_ORDER);

    @Override
    public int compare(final IDataDevice d1, final IDataDevice d2)
    {
        final DeviceIdentification id1 = d1.getDeviceId();
        final DeviceIdentification id2 = d2.getDeviceId();
        int result = TEXT.compare(id1.getDisplayName(), id2.getDisplayName());
        if (result == 0)
        {
            result = TEXT.compare(id1.getDeviceType(), id2.getDeviceType());
        }
        return result != 0 ? result : TEXT.compare(id1.getUniqueId(), id2.getUniqueId());
    }
}
