package ch.schiller.ecg.dataprocessor.spi.device;

import javafx.beans.property.ObjectProperty;

// Stand-in for the missing library type ch.schiller.ecg.dataprocessor.spi.device.ITreadmillDevice,
// written from its callers: a treadmill; its trend source delivers speed and elevation.
public interface ITreadmillDevice extends IDataDevice
{
    /** Sets the belt speed in km/h. */
    void setSpeed(double kmh);

    /** Sets the elevation in percent. */
    void setElevation(double percent);

    /** The patient weight in kg, for the load in watts. */
    ObjectProperty<Integer> patientWeightProperty();
}
