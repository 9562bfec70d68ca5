package ch.schiller.recording.spiro.calibration;

import ch.schiller.ecg.pdms.model.EAltitude;
import ch.schiller.ecg.pdms.model.ETemperature;

import java.time.ZonedDateTime;
import java.util.Objects;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.adapters.XmlAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

// Replacement for the missing library type ch.schiller.recording.spiro.calibration.CalibrationHistoryElement, written
// from its callers. One calibration run of a spirometer: when and by whom, the ambient conditions (relative
// pressure, temperature in tenths of a degree Celsius, humidity in percent, altitude in tenths of a metre), the syringe volume (ml),
// the measured flows and volumes, the resulting gain corrections and BTPS factors, and the device. The relative
// volumes, gain corrections and BTPS factors are integers scaled by 1000.
@XmlAccessorType(XmlAccessType.FIELD)
public class CalibrationHistoryElement
{
    @XmlJavaTypeAdapter(ZonedDateTimeAdapter.class)
    private ZonedDateTime dateTime;
    private String user;
    private Integer relPressure;
    private Integer temperature;
    private Integer humidity;
    private Integer altitude;
    private Integer refVolume;
    private double averageAbsoluteFlow;
    private double absInspirationVolume;
    private double absExpirationVolume;
    private int relInspirationVolume;
    private int relExpirationVolume;
    private int inspirationGainCorrection;
    private int expirationGainCorrection;
    private int inspirationBTPSGainFactor;
    private int expirationBTPSGainFactor;
    private String deviceModel;
    private String deviceSerial;
    private String deviceVersion;

    public CalibrationHistoryElement()
    {
    }

    public CalibrationHistoryElement(ZonedDateTime dateTime, String user, Integer relPressure, Integer temperature, Integer humidity, Integer altitude, Integer refVolume, double averageAbsoluteFlow, double absInspirationVolume, double absExpirationVolume, int relInspirationVolume, int relExpirationVolume, int inspirationGainCorrection, int expirationGainCorrection, int inspirationBTPSGainFactor, int expirationBTPSGainFactor, String deviceModel, String deviceSerial, String deviceVersion)
    {
        this.dateTime = dateTime;
        this.user = user;
        this.relPressure = relPressure;
        this.temperature = temperature;
        this.humidity = humidity;
        this.altitude = altitude;
        this.refVolume = refVolume;
        this.averageAbsoluteFlow = averageAbsoluteFlow;
        this.absInspirationVolume = absInspirationVolume;
        this.absExpirationVolume = absExpirationVolume;
        this.relInspirationVolume = relInspirationVolume;
        this.relExpirationVolume = relExpirationVolume;
        this.inspirationGainCorrection = inspirationGainCorrection;
        this.expirationGainCorrection = expirationGainCorrection;
        this.inspirationBTPSGainFactor = inspirationBTPSGainFactor;
        this.expirationBTPSGainFactor = expirationBTPSGainFactor;
        this.deviceModel = deviceModel;
        this.deviceSerial = deviceSerial;
        this.deviceVersion = deviceVersion;
    }

    public ZonedDateTime getDateTime()
    {
        return dateTime;
    }

    public String getUser()
    {
        return user;
    }

    public Integer getRelPressure()
    {
        return relPressure;
    }

    public Integer getTemperature()
    {
        return temperature;
    }

    public Integer getHumidity()
    {
        return humidity;
    }

    public Integer getAltitude()
    {
        return altitude;
    }

    public Integer getRefVolume()
    {
        return refVolume;
    }

    public double getAverageAbsoluteFlow()
    {
        return averageAbsoluteFlow;
    }

    public double getAbsInspirationVolume()
    {
        return absInspirationVolume;
    }

    public double getAbsExpirationVolume()
    {
        return absExpirationVolume;
    }

    public int getRelInspirationVolume()
    {
        return relInspirationVolume;
    }

    public int getRelExpirationVolume()
    {
        return relExpirationVolume;
    }

    public int getInspirationGainCorrection()
    {
        return inspirationGainCorrection;
    }

    public int getExpirationGainCorrection()
    {
        return expirationGainCorrection;
    }

    public int getInspirationBTPSGainFactor()
    {
        return inspirationBTPSGainFactor;
    }

    public int getExpirationBTPSGainFactor()
    {
        return expirationBTPSGainFactor;
    }

    public String getDeviceModel()
    {
        return deviceModel;
    }

    public String getDeviceSerial()
    {
        return deviceSerial;
    }

    public String getDeviceVersion()
    {
        return deviceVersion;
    }

    /**
     * @return the temperature in the given unit
     */
    public Double getTemperature(ETemperature unit)
    {
        if (temperature == null) {
            return null;
        }
        return unit != null && unit.name().startsWith("F") ? temperature / 10.0 * 9.0 / 5.0 + 32.0 : temperature / 10.0;
    }

    /**
     * @return the altitude in the given unit
     */
    public Double getAltitude(EAltitude unit)
    {
        if (altitude == null) {
            return null;
        }
        return unit != null && unit.name().startsWith("F") ? altitude / 10.0 / 0.3048 : altitude / 10.0;
    }

    @Override
    public boolean equals(Object o)
    {
        if (!(o instanceof CalibrationHistoryElement)) {
            return false;
        }
        CalibrationHistoryElement e = (CalibrationHistoryElement) o;
        return Objects.equals(dateTime, e.dateTime) && Objects.equals(deviceSerial, e.deviceSerial)
                && Objects.equals(deviceModel, e.deviceModel);
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(dateTime, deviceSerial, deviceModel);
    }

    /**
     * Stores the calibration time as ISO text.
     */
    public static class ZonedDateTimeAdapter extends XmlAdapter<String, ZonedDateTime>
    {
        @Override
        public ZonedDateTime unmarshal(String text)
        {
            return text == null ? null : ZonedDateTime.parse(text);
        }

        @Override
        public String marshal(ZonedDateTime value)
        {
            return value == null ? null : value.toString();
        }
    }
}
