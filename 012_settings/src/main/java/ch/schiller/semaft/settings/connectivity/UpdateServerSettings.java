/*
 * Declares the device-level update server settings, their keys and defaults, and a binding that
 * reports whether automatic updates can be used.
 */
package ch.schiller.semaft.settings.connectivity;

import ch.schiller.services.settings.AbstractSettingsProvider;
import ch.schiller.services.settings.BooleanSettingsProperty;
import ch.schiller.services.settings.IntegerSettingsProperty;
import ch.schiller.services.settings.StringSettingsProperty;
import ch.schiller.settings.model.ESettingLevel;

import javafx.beans.binding.BooleanBinding;

public final class UpdateServerSettings extends AbstractSettingsProvider {

    public static final BooleanSettingsProperty AUTO_UPDATE_ENABLED = booleanSetting(ESettingLevel.DEVICE,
        UpdateServerSettings.class, "connectivitysettings.updateserver.enabled", false, Boolean.FALSE);

    public static final StringSettingsProperty HOST = stringSetting(ESettingLevel.DEVICE, UpdateServerSettings.class,
        "connectivitysettings.updateserver.host", false, 256);

    /**
     * Defaults to 8080 and is limited to the range 1 to 65535.
     */
    public static final IntegerSettingsProperty PORT = intSetting(ESettingLevel.DEVICE, UpdateServerSettings.class,
        "connectivitysettings.updateserver.port", false, 8080, 1, 65535);

    /**
     * Defaults to -1 and accepts any int value.
     */
    public static final IntegerSettingsProperty SKIPPED_VERSION = intSetting(ESettingLevel.DEVICE,
        UpdateServerSettings.class, "connectivitysettings.updateserver.skippedversion", false, -1, Integer.MIN_VALUE,
        Integer.MAX_VALUE);

    /**
     * True only while automatic update is on, the host is not empty and the port is not null; it
     * updates when any of the three settings changes.
     */
    public static final BooleanBinding UPDATE_SERVER_CONFIGURED =
        UpdateServerSettings.AUTO_UPDATE_ENABLED.isEqualTo(Boolean.TRUE)
            .and(UpdateServerSettings.HOST.isNotEmpty()).and(UpdateServerSettings.PORT.isNotNull());

    public static final String PROTOCOL = "http";
    public static final String SERVERNAME = "SUS";

    @Override
    public String getSectionName() {
        return "connectivitysettings.updateserver";
    }

}
