/*
 * Declares the rhythm ECG event settings: a global string-list setting for manual events and a
 * user-level XML setting holding the selected event types. The XML setting's default comes from
 * createDefaultEventTypesSetting, which fills a new EventTypesSetting with
 * SupportedRhythmEvents.DEFAULT_EVENTS. Both keys begin with the section name returned by
 * getSectionName.
 */
package ch.schiller.semaft.settings.rhythmecg;

import ch.schiller.recording.rhythmecg.SupportedRhythmEvents;
import ch.schiller.semaft.settings.EventTypesSetting;
import ch.schiller.services.settings.AbstractSettingsProvider;
import ch.schiller.services.settings.StringListSettingsProperty;
import ch.schiller.services.settings.XMLSettingsProperty;
import ch.schiller.settings.model.ESettingLevel;

import java.util.HashSet;

/**
 * Application settings group for the event recording settings.
 */
public final class RhythmEcgEventSettings extends AbstractSettingsProvider {

    /**
     * Setting to configure the manual events.
     */
    public static final StringListSettingsProperty MANUAL_EVENTS =
        RhythmEcgEventSettings.textSetting(ESettingLevel.GLOBAL, RhythmEcgEventSettings.class,
        "recording.rhythmecg.eventsettings.manualevents", false, Integer.MAX_VALUE, 80);

    /**
     * Setting to configure the selected event types.
     */
    public static final XMLSettingsProperty<EventTypesSetting> EVENT_TYPES =
        RhythmEcgEventSettings.xmlSetting(ESettingLevel.USER, RhythmEcgEventSettings.class,
            "recording.rhythmecg.eventsettings.eventtypes", false, createDefaultEventTypesSetting(),
            EventTypesSetting.class);

    /**
     * Returns the prefix shared by both keys above; keep it in step with them when renaming.
     */
    @Override
    public String getSectionName() {
        return "recording.rhythmecg.eventsettings";
    }

    /**
     * Runs during class initialisation, while EVENT_TYPES is being assigned, so it must not read
     * either setting constant of this class.
     */
    private static EventTypesSetting createDefaultEventTypesSetting() {
        EventTypesSetting setting = new EventTypesSetting();
        // Wraps DEFAULT_EVENTS in a new HashSet, so the default holds its own set and any
        // duplicate entries collapse to one.
        setting.setEnumTypes(new HashSet<>(SupportedRhythmEvents.DEFAULT_EVENTS));
        return setting;
    }
}
