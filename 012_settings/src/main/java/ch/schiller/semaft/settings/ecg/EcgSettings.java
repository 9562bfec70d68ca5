/*
 * Holds one device-level setting, the current ECG device identification, stored as an
 * XMLDeviceIdentification under the "ecgsettings" section.
 */
package ch.schiller.semaft.settings.ecg;

import ch.schiller.services.settings.AbstractSettingsProvider;
import ch.schiller.services.settings.XMLSettingsProperty;
import ch.schiller.settings.model.ESettingLevel;
import ch.schiller.ui.settings.ecg.XMLDeviceIdentification;

public final class EcgSettings extends AbstractSettingsProvider {

    /**
     * Passes null as the default, unlike the nearby enum settings, which pass a concrete value.
     */
    public static final XMLSettingsProperty<XMLDeviceIdentification> ECG_DEVICE_ID =
            xmlSetting(ESettingLevel.DEVICE, EcgSettings.class, "ecgsettings.recorder.currentecgdevice", false, null,
                    XMLDeviceIdentification.class);

    @Override
    public String getSectionName() {
        return "ecgsettings";
    }
}
