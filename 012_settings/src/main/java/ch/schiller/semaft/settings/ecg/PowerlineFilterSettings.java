/*
 * Declares the global-level power line filter choice, stored under the
 * "ecgsettings.filterandmeasurement" section, which is also the prefix of its key.
 */
package ch.schiller.semaft.settings.ecg;

import ch.schiller.ecg.data.sample.meta.EPowerlineFilter;
import ch.schiller.services.settings.AbstractSettingsProvider;
import ch.schiller.services.settings.EnumSettingsProperty;
import ch.schiller.settings.model.ESettingLevel;

public final class PowerlineFilterSettings extends AbstractSettingsProvider {

    /**
     * _50HZ_NOTCH sits where the other enum settings pass their default; the values OFF,
     * _50HZ_NOTCH and _60HZ_NOTCH follow as extra arguments.
     */
    public static final EnumSettingsProperty<EPowerlineFilter> POWERLINE_FILTER =
            enumSetting(ESettingLevel.GLOBAL, PowerlineFilterSettings.class, "ecgsettings.filterandmeasurement.recorder.powerlinefilter",
                    false, EPowerlineFilter.class, EPowerlineFilter._50HZ_NOTCH, EPowerlineFilter.OFF, EPowerlineFilter._50HZ_NOTCH,
                    EPowerlineFilter._60HZ_NOTCH);

    @Override
    public String getSectionName() {
        return "ecgsettings.filterandmeasurement";
    }

}
