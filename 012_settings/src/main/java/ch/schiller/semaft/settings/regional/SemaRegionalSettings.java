/*
 * Declares the regional settings in the regionalsettings section: measurement units and date and
 * time formats at global level, plus a device-level time zone. From the two format settings it
 * derives a shared DateTimeFormatter binding that combines both into one pattern and follows
 * changes to either.
 */
package ch.schiller.semaft.settings.regional;

import ch.schiller.ecg.pdms.model.EAltitude;
import ch.schiller.ecg.pdms.model.EDateFormat;
import ch.schiller.ecg.pdms.model.EHeight;
import ch.schiller.ecg.pdms.model.ESpeed;
import ch.schiller.ecg.pdms.model.ETemperature;
import ch.schiller.ecg.pdms.model.ETimeFormat;
import ch.schiller.ecg.pdms.model.EWeight;
import ch.schiller.services.settings.AbstractSettingsProvider;
import ch.schiller.services.settings.EnumSettingsProperty;
import ch.schiller.services.settings.StringSettingsProperty;
import ch.schiller.settings.model.ESettingLevel;

import java.time.format.DateTimeFormatter;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.ObjectBinding;

public class SemaRegionalSettings extends AbstractSettingsProvider {

    public final static EnumSettingsProperty<EHeight> HEIGHT_UNIT =
            enumSetting(ESettingLevel.GLOBAL, SemaRegionalSettings.class, "regionalsettings.units.height", false, EHeight.class, EHeight.cm);

    public final static EnumSettingsProperty<EWeight> WEIGHT_UNIT =
            enumSetting(ESettingLevel.GLOBAL, SemaRegionalSettings.class, "regionalsettings.units.weight", false, EWeight.class, EWeight.kg);

    public final static EnumSettingsProperty<ESpeed> SPEED_UNIT =
            enumSetting(ESettingLevel.GLOBAL, SemaRegionalSettings.class, "regionalsettings.units.speed", false, ESpeed.class, ESpeed.kmh);

    public static final EnumSettingsProperty<ETemperature> TEMPERATURE_UNIT =
            enumSetting(ESettingLevel.GLOBAL, SemaRegionalSettings.class, "regionalsettings.units.temperature", false, ETemperature.class, ETemperature.Celcius);

    public static final EnumSettingsProperty<EAltitude> ALTITUDE_UNIT =
            enumSetting(ESettingLevel.GLOBAL, SemaRegionalSettings.class, "regionalsettings.units.altitude", false, EAltitude.class, EAltitude.Meter);

    /**
     * This is the only device-level setting here; its default is the zone id Etc/UTC.
     */
    public final static StringSettingsProperty TIME_ZONE =
            stringSetting(ESettingLevel.DEVICE, SemaRegionalSettings.class, "regionalsettings.utc_time_zone", false, "Etc/UTC", Integer.MAX_VALUE);

    public final static EnumSettingsProperty<EDateFormat> DATE_FORMAT =
            enumSetting(ESettingLevel.GLOBAL, SemaRegionalSettings.class, "regionalsettings.date_format", false, EDateFormat.class, EDateFormat.Format1);

    public final static EnumSettingsProperty<ETimeFormat> TIME_FORMAT =
            enumSetting(ESettingLevel.GLOBAL, SemaRegionalSettings.class, "regionalsettings.time_format", false, ETimeFormat.class, ETimeFormat.Format1);

    /**
     * Read through get(); a JavaFX object binding computes lazily and recomputes after DATE_FORMAT
     * or TIME_FORMAT is invalidated.
     */
    public static final ObjectBinding<DateTimeFormatter> DATE_TIME_FORMATTER;

    static {
        // The static block runs after the field initializers above it, so DATE_FORMAT and
        // TIME_FORMAT already exist when they are registered as dependencies.
        DATE_TIME_FORMATTER = Bindings.createObjectBinding(SemaRegionalSettings::createDateTimeFormatter, DATE_FORMAT, TIME_FORMAT);
    }

    private static DateTimeFormatter createDateTimeFormatter() {
        // Joins the date layout and the time layout that includes seconds with a space; for
        // example, layouts dd.MM.yyyy and HH:mm:ss yield the pattern dd.MM.yyyy HH:mm:ss.
        // ofPattern throws IllegalArgumentException if the joined text is not a valid pattern.
        return DateTimeFormatter.ofPattern(String.format("%s %s", DATE_FORMAT.get().getRepresentationLayout(), TIME_FORMAT.get().getLayoutWithSeconds()));
    }

    @Override
    public String getSectionName() {
        return "regionalsettings";
    }

}
