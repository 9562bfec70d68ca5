package ch.schiller.ecg.pdms.model.event.spirometry;

import ch.schiller.ecg.data.event.EEventType;
import ch.schiller.ecg.data.event.Event;

import java.time.ZonedDateTime;

// Stand-in for the missing library type of the spirometry calibration event, written from the callers of
// SpirometryUtils.createCalibrationEvent and its calibration getters: the date and conditions of the device's last calibration
// (pressure, temperature in tenths of a degree Celsius, humidity in percent, altitude in tenths of a metre).
public class SpirometryCalibrationEvent extends Event
{
    private static final long serialVersionUID = 1L;
    private final Integer pressure;
    private final Integer temperature;
    private final Integer humidity;
    private final Integer altitude;
    private final ZonedDateTime dateTime;

    public SpirometryCalibrationEvent(final int timestamp, final Integer pressure, final Integer temperature,
                                      final Integer humidity, final Integer altitude, final ZonedDateTime dateTime)
    {
        super(EEventType.SPIRO_CALIBRATION, timestamp);
        this.pressure = pressure;
        this.temperature = temperature;
        this.humidity = humidity;
        this.altitude = altitude;
        this.dateTime = dateTime;
    }

    public Integer getPressure()
    {
        return pressure;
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

    public ZonedDateTime getDateTime()
    {
        return dateTime;
    }
}
