/*
 * Looks up spirometry settings, smoking data and calibration conditions in a recording's event
 * list, always from the first event of the wanted type found by a front-to-back scan in event().
 * When no such event exists (or the list is null), the getters give null, 0 for the ethnic
 * correction, or an empty string for the text forms. The unit-taking overloads treat the stored
 * temperature and altitude as tenths: 215 becomes 22 after Math.round(21.5), before any Fahrenheit
 * or feet conversion. The overloads without a unit print the stored integer as it is. Age decides
 * the rest: under 12 years shows the incentive view, and under 18 picks the paediatric normals,
 * while a null age counts as adult.
 */
package ch.schiller.recording.spiro;

import ch.schiller.ecg.data.event.Event;
import ch.schiller.ecg.data.event.IEventList;
import ch.schiller.ecg.pdms.model.EAltitude;
import ch.schiller.ecg.pdms.model.ETemperature;
import ch.schiller.ecg.pdms.model.event.spirometry.ESpirometryGuideline;
import ch.schiller.ecg.pdms.model.event.spirometry.ESpirometryNormals;
import ch.schiller.ecg.pdms.model.event.spirometry.ESpirometryStandard;
import ch.schiller.ecg.pdms.model.event.spirometry.SpirometryCalibrationEvent;
import ch.schiller.ecg.pdms.model.event.spirometry.SpirometryGuidelineEvent;
import ch.schiller.ecg.pdms.model.event.spirometry.SpirometryRecordConfigEvent;
import ch.schiller.ecg.pdms.model.event.spirometry.SpirometrySmokingEvent;
import ch.schiller.fx.components.converter.ZonedAsLocalDateTimeConverter;
import ch.schiller.recording.spiro.calibration.CalibrationHistoryElement;

import java.time.Duration;
import java.time.Period;
import java.util.Arrays;
import java.util.List;

// Replacement for the missing library type ch.schiller.recording.spiro.SpirometryUtils, written from its callers.
// Reads the spirometry settings of a recording from its events (guideline, normals, standard, ethnic
// correction), its smoking history and its calibration conditions, and holds the spirometry constants.
public final class SpirometryUtils
{
    /**
     * The longest trial that is recorded.
     */
    public static final Duration MAX_TRIAL_DURATION = Duration.ofSeconds(30);

    /**
     * Patients younger than this see the incentive view for the FVC test.
     */
    private static final int INCENTIVE_MAX_AGE = 12;

    /**
     * From this age on the adult normals apply.
     */
    private static final int ADULT_AGE = 18;

    private SpirometryUtils()
    {
    }

    public static ESpirometryGuideline getGuideline(IEventList events)
    {
        SpirometryGuidelineEvent event = event(events, SpirometryGuidelineEvent.class);
        return event == null ? null : event.getGuideline();
    }

    public static ESpirometryNormals getNormal(IEventList events)
    {
        SpirometryRecordConfigEvent event = event(events, SpirometryRecordConfigEvent.class);
        return event == null ? null : event.getNormals();
    }

    public static String getNormalAsString(IEventList events)
    {
        return text(getNormal(events));
    }

    public static ESpirometryStandard getMeasurementStandard(IEventList events)
    {
        SpirometryRecordConfigEvent event = event(events, SpirometryRecordConfigEvent.class);
        return event == null ? null : event.getStandard();
    }

    public static int getEthnicCorrection(IEventList events)
    {
        SpirometryRecordConfigEvent event = event(events, SpirometryRecordConfigEvent.class);
        return event == null ? 0 : event.getEthnicCorrection();
    }

    public static Integer getCalibrationTemperature(IEventList events)
    {
        SpirometryCalibrationEvent event = event(events, SpirometryCalibrationEvent.class);
        return event == null ? null : event.getTemperature();
    }

    public static Integer getCalibrationRelHumidity(IEventList events)
    {
        SpirometryCalibrationEvent event = event(events, SpirometryCalibrationEvent.class);
        return event == null ? null : event.getHumidity();
    }

    public static Integer getCalibrationAbsPressure(IEventList events)
    {
        SpirometryCalibrationEvent event = event(events, SpirometryCalibrationEvent.class);
        return event == null ? null : event.getPressure();
    }

    public static Integer getCalibrationAltitude(IEventList events)
    {
        SpirometryCalibrationEvent event = event(events, SpirometryCalibrationEvent.class);
        return event == null ? null : event.getAltitude();
    }

    public static String getCalibrationTemperatureAsString(IEventList events)
    {
        return text(getCalibrationTemperature(events));
    }

    public static String getCalibrationRelHumidityAsString(IEventList events)
    {
        return text(getCalibrationRelHumidity(events));
    }

    public static String getCalibrationAbsPressureAsString(IEventList events)
    {
        return text(getCalibrationAbsPressure(events));
    }

    public static String getCalibrationAltitudeAsString(IEventList events)
    {
        return text(getCalibrationAltitude(events));
    }

    public static String getCalibrationTemperatureAsString(IEventList events, ETemperature unit)
    {
        Integer celsius = getCalibrationTemperature(events);
        if (celsius == null || unit != ETemperature.Fahrenheit) {
            return text(celsius == null ? null : Math.round(celsius / 10F));
        }
        return text(Math.round(ETemperature.celsiusToFahrenheit(celsius / 10F)));
    }

    public static String getCalibrationAltitudeAsString(IEventList events, EAltitude unit)
    {
        Integer meter = getCalibrationAltitude(events);
        if (meter == null || unit != EAltitude.Feet) {
            return text(meter == null ? null : Math.round(meter / 10F));
        }
        return text(Math.round(EAltitude.meterToFeet(meter / 10F)));
    }

    public static String getLastCalibrationAsString(IEventList events, ZonedAsLocalDateTimeConverter converter)
    {
        SpirometryCalibrationEvent event = event(events, SpirometryCalibrationEvent.class);
        return event == null ? "" : converter.toString(event.getDateTime());
    }

    public static String getCigarettesPerDayAsString(IEventList events)
    {
        SpirometrySmokingEvent event = event(events, SpirometrySmokingEvent.class);
        return event == null ? "" : text(event.getCigarettesPerDay());
    }

    public static String getSmokingYearsAsString(IEventList events)
    {
        SpirometrySmokingEvent event = event(events, SpirometrySmokingEvent.class);
        return event == null ? "" : text(event.getSmokingYears());
    }

    public static String getNonSmokingYearsAsString(IEventList events)
    {
        SpirometrySmokingEvent event = event(events, SpirometrySmokingEvent.class);
        return event == null ? "" : text(event.getNonSmokingYears());
    }

    public static String getPackYearsAsString(IEventList events)
    {
        SpirometrySmokingEvent event = event(events, SpirometrySmokingEvent.class);
        return event == null ? "" : text(event.getPackYears());
    }

    /**
     * The date and conditions of a device's calibration as an event of the recording.
     */
    public static Event createCalibrationEvent(CalibrationHistoryElement calibration)
    {
        return new SpirometryCalibrationEvent(0, calibration.getRelPressure(), calibration.getTemperature(),
                calibration.getHumidity(), calibration.getAltitude(), calibration.getDateTime());
    }

    /**
     * @return true if the recording's trials were made with the simulated spirometer
     */
    public static boolean isSimulationFlagSet(ISpirometryModel model)
    {
        String device = model.deviceModelProperty().get();
        return device != null && device.toLowerCase().contains("simu");
    }

    public static boolean showIncentiveView(Period age)
    {
        return age != null && age.getYears() < INCENTIVE_MAX_AGE;
    }

    public static ESpirometryNormals getNormals(Period age, ESpirometryNormals adult, ESpirometryNormals paediatric)
    {
        return age != null && age.getYears() < ADULT_AGE ? paediatric : adult;
    }

    public static List<ESpirometryStandard> getStandards()
    {
        return Arrays.asList(ESpirometryStandard.values());
    }

    public static List<ESpirometryNormals> getAdultNormals()
    {
        return Arrays.asList(ESpirometryNormals.values());
    }

    public static List<ESpirometryNormals> getPediatricNormals()
    {
        return Arrays.asList(ESpirometryNormals.values());
    }

    private static <E extends Event> E event(IEventList events, Class<E> type)
    {
        if (events != null) {
            for (Event event : events) {
                if (type.isInstance(event)) {
                    return type.cast(event);
                }
            }
        }
        return null;
    }

    private static String text(Object value)
    {
        return value == null ? "" : value.toString();
    }
}
