/*
 * Declares the rescue event settings under the section "recording.rescue.eventsettings": a global
 * list of manually entered event texts and a user-level XML setting that holds the selected event
 * types. RescueEventsSettingsPage edits both properties.
 */
package ch.schiller.semaft.settings.rescue;

import ch.schiller.recording.rescue.SupportedRescueEvents;
import ch.schiller.semaft.settings.EventTypesSetting;
import ch.schiller.services.settings.AbstractSettingsProvider;
import ch.schiller.services.settings.StringListSettingsProperty;
import ch.schiller.services.settings.XMLSettingsProperty;
import ch.schiller.settings.model.ESettingLevel;

import java.util.HashSet;

public final class RescueEventSettings extends AbstractSettingsProvider {
    
    public static final StringListSettingsProperty MANUAL_EVENTS = textSetting(
            ESettingLevel.GLOBAL, RescueEventSettings.class, "recording.rescue.eventsettings.manualevents", false, Integer.MAX_VALUE, 80);
    
    public static final XMLSettingsProperty<EventTypesSetting> EVENT_TYPES = xmlSetting(
            ESettingLevel.USER, RescueEventSettings.class, "recording.rescue.eventsettings.eventtypes", false,
            createDefaultEventTypesSetting(), EventTypesSetting.class);

    @Override
    public String getSectionName() {
        return "recording.rescue.eventsettings";
    }
    
    /**
     * Creates a default {@link EventTypesSetting}.
     * 
     * @return The default {@link EventTypesSetting}.
     */
    private static EventTypesSetting createDefaultEventTypesSetting() {
        final EventTypesSetting setting = new EventTypesSetting();
        // Copying DEFAULT_EVENTS into a new HashSet gives the default setting its own mutable set,
        // so changing its types leaves the shared default collection untouched; duplicate entries
        // collapse into one.
        setting.setEnumTypes(new HashSet<>(SupportedRescueEvents.DEFAULT_EVENTS));
        return setting;
    }      

}
