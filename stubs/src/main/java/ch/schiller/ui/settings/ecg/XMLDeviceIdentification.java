package ch.schiller.ui.settings.ecg;

import java.util.Objects;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

// Replacement for the missing library type ch.schiller.ui.settings.ecg.XMLDeviceIdentification, written from
// its callers. The chosen ECG device as stored in the XML settings: its type and unique id.
@XmlRootElement(name = "deviceIdentification")
@XmlAccessorType(XmlAccessType.FIELD)
public class XMLDeviceIdentification
{
    private String deviceType;
    private String uniqueId;

    public XMLDeviceIdentification()
    {
    }

    public XMLDeviceIdentification(Object deviceType, String uniqueId)
    {
        this.deviceType = deviceType == null ? null : deviceType.toString();
        this.uniqueId = uniqueId;
    }

    public String getDeviceType()
    {
        return deviceType;
    }

    public String getUniqueId()
    {
        return uniqueId;
    }

    @Override
    public boolean equals(Object o)
    {
        if (!(o instanceof XMLDeviceIdentification)) {
            return false;
        }
        XMLDeviceIdentification other = (XMLDeviceIdentification) o;
        return Objects.equals(deviceType, other.deviceType) && Objects.equals(uniqueId, other.uniqueId);
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(deviceType, uniqueId);
    }

    @Override
    public String toString()
    {
        return deviceType + ":" + uniqueId;
    }
}
