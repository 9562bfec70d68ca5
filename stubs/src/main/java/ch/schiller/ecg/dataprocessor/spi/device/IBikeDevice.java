package ch.schiller.ecg.dataprocessor.spi.device;

import java.util.Map;

// Stand-in for the missing library type ch.schiller.ecg.dataprocessor.spi.device.IBikeDevice, written
// from its callers: a bicycle ergometer; its trend source delivers the load in watts.
public interface IBikeDevice extends IDataDevice
{
    /** Sets the brake to the load (WATT, or WATT_PER_KILOGRAMM with the patient weight). */
    void setLoad(Map<ELoadValueType, LoadValue> load);
}
