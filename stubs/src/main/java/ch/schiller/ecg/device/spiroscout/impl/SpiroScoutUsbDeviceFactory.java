package ch.schiller.ecg.device.spiroscout.impl;

import ch.schiller.ecg.dataprocessor.spi.device.ISpiroDevice;

// Device stand-in for the missing library type ch.schiller.ecg.device.spiroscout.impl.SpiroScoutUsbDeviceFactory,
// written from its callers: finds the SpiroScout spirometer on a USB port. No such device can be
// reached here, so there is none on any port.
public final class SpiroScoutUsbDeviceFactory
{
    private static final SpiroScoutUsbDeviceFactory INSTANCE = new SpiroScoutUsbDeviceFactory();

    private SpiroScoutUsbDeviceFactory()
    {
    }

    public static SpiroScoutUsbDeviceFactory getInstance()
    {
        return INSTANCE;
    }

    /** The spirometer on the port, or null when there is none. */
    public ISpiroDevice getDeviceInstance(final String port)
    {
        return null;
    }
}
