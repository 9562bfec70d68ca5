package ch.schiller.ecg.dataprocessor.spi.device;

// Stand-in for the missing library type ch.schiller.ecg.dataprocessor.spi.device.INibpDevice, written
// from its callers: a non-invasive blood pressure monitor; its trend source delivers systolic and
// diastolic pressure once a measurement is done.
public interface INibpDevice extends IDataDevice
{
    /** Starts one blood pressure measurement. */
    void startMeasurement();

    void abortMeasurement();
}
