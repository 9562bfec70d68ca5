package ch.schiller.semaft.settings.security;

import ch.schiller.services.settings.AbstractSettingsProvider;
import ch.schiller.services.settings.BooleanSettingsProperty;
import ch.schiller.services.settings.IntegerSettingsProperty;
import ch.schiller.settings.model.ESettingLevel;

/**
 * LOCK_PERIOD is stored at GLOBAL level, while both flags are per DEVICE. The period is shared,
 * but enabling lock or SSO is decided per device.
 */
public class SecuritySettings extends AbstractSettingsProvider {

    /**
     * Defines the time after which the application is automatically locked if the
     * user did not interact with the application before.
     */
    public static final IntegerSettingsProperty LOCK_PERIOD = intSetting(
            ESettingLevel.GLOBAL, SecuritySettings.class, "application.lock.period", false,
            300, 10, 60 * 60 * 24);

    /**
     * Defaults to true, so auto lock is on unless a device turns it off.
     */
    public static final BooleanSettingsProperty LOCK_ENABLED = booleanSetting(ESettingLevel.DEVICE,
            SecuritySettings.class, "application.lock.enabled", false, true);

    /**
     * Defines if SSO authentication is to be used. Requires successful system authentication
     * before the access to the database is granted.
     */
    public static final BooleanSettingsProperty SSO_ENABLED = booleanSetting(ESettingLevel.DEVICE,
            SecuritySettings.class, "application.sso.enabled", false, false);

    @Override
    public String getSectionName() {
        return "security";
    }
}
