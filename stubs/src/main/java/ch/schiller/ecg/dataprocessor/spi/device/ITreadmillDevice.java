package ch.schiller.ecg.dataprocessor.spi.device;

import java.util.Map;

import javafx.beans.property.ObjectProperty;

// Stand-in for the missing library type ch.schiller.ecg.dataprocessor.spi.device.ITreadmillDevice,
// written from its callers: a treadmill; its trend source delivers speed and elevation.
public interface ITreadmillDevice extends IDataDevice
{
    /** Sets speed (SPEED) and elevation (ELEVATION). */
    void setLoad(Map<ELoadValueType, LoadValue> load);

    /** The patient weight in kg, for the load in watts. */
    ObjectProperty<Integer> patientWeightProperty();
}
