package ch.schiller.devicemanagement.model;

// Replacement for the missing library type ch.schiller.devicemanagement.model.Device, written from its callers: a
// station as the licence server knows it.
public class Device
{
    private final String serialNumber;
    private final String applicationId;

    public Device(final String serialNumber, final String applicationId)
    {
        this.serialNumber = serialNumber;
        this.applicationId = applicationId;
    }

    public String getSerialNumber()
    {
        return serialNumber;
    }

    public String getApplicationId()
    {
        return applicationId;
    }
}
