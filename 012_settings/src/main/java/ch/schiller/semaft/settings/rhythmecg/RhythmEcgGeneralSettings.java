package ch.schiller.semaft.settings.rhythmecg;

import ch.schiller.services.settings.AbstractSettingsProvider;
import ch.schiller.services.settings.BooleanSettingsProperty;
import ch.schiller.services.settings.IntegerSettingsProperty;
import ch.schiller.settings.model.ESettingLevel;

/**
 * Application settings group for the general rhythm ECG recorder settings.
 */
public final class RhythmEcgGeneralSettings extends AbstractSettingsProvider {

    /**
     * The configured rhythm ECG recording duration in seconds.
     */
    public static final IntegerSettingsProperty RHYTHM_ECG_RECORDING_DURATION =
        RhythmEcgGeneralSettings.intSetting(ESettingLevel.USER,
            RhythmEcgGeneralSettings.class, "recording.rhythmecg.generalsettings.recordingduration",
            false, Integer.valueOf(120), 0, 20 * 60);

    /**
     * Setting that controls if the time dialog should be shown.
     */
    public static final BooleanSettingsProperty SHOW_RHYTHM_ECG_TIME_DIALOG =
        RhythmEcgGeneralSettings.booleanSetting(ESettingLevel.USER, RhythmEcgGeneralSettings.class,
            "recordersettings.rhythmecg.showtimedialog", false, Boolean.TRUE);

    @Override
    public String getSectionName() {
        // Recording duration is stored in seconds: default 120 (2 minutes), range 0 to 1200 (20
        // minutes). The top of that range equals the longest choice on the general page.
        return "recording.rhythmecg.generalsettings";
    }
}
