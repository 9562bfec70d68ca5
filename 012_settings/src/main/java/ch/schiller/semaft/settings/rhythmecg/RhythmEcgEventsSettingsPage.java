/*
 * Fits the shared event settings page to rhythm ECG through three overridden accessors. They hand
 * it the manual events and event types properties of RhythmEcgEventSettings and the full
 * SupportedRhythmEvents.SUPPORTED_EVENTS collection. This class builds no controls itself.
 */
package ch.schiller.semaft.settings.rhythmecg;

import ch.schiller.ecg.data.event.EEventType;
import ch.schiller.recording.rhythmecg.SupportedRhythmEvents;
import ch.schiller.semaft.settings.EventSettingsPage;
import ch.schiller.semaft.settings.EventTypesSetting;
import ch.schiller.services.settings.StringListSettingsProperty;
import ch.schiller.services.settings.XMLSettingsProperty;

import java.util.Arrays;
import java.util.Collection;

/**
 * The rhythm ECG event settings page.
 */
public final class RhythmEcgEventsSettingsPage extends EventSettingsPage {

    /**
     * Position 400 sorts this page after the general page (100) and the scale page (200) of the
     * same provider.
     */
    @Override
    public int getPosition() {
        return 400;
    }

    @Override
    public Collection<String> getSearchKeys() {
        return Arrays.asList(
            RhythmEcgEventSettings.MANUAL_EVENTS.getDisplayName(),
            RhythmEcgEventSettings.EVENT_TYPES.getDisplayName());
    }

    @Override
    protected StringListSettingsProperty getManualEventsSetting() {
        return RhythmEcgEventSettings.MANUAL_EVENTS;
    }

    @Override
    protected XMLSettingsProperty<EventTypesSetting> getEventTypesSetting() {
        return RhythmEcgEventSettings.EVENT_TYPES;
    }

    /**
     * These are all the types offered for selection, whereas the default selection stored in
     * EVENT_TYPES comes from DEFAULT_EVENTS.
     */
    @Override
    protected Collection<EEventType> getAllEventTypes() {
        return SupportedRhythmEvents.SUPPORTED_EVENTS;
    }
}
