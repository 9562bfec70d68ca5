/*
 * Plugs the rescue event properties into the shared EventSettingsPage. It hands over the manual
 * events list, the selected event types and the full set of supported rescue event types, and
 * EventSettingsPage builds the page from them.
 */
package ch.schiller.semaft.settings.rescue;

import static ch.schiller.semaft.settings.rescue.RescueEventSettings.EVENT_TYPES;
import static ch.schiller.semaft.settings.rescue.RescueEventSettings.MANUAL_EVENTS;

import ch.schiller.ecg.data.event.EEventType;
import ch.schiller.recording.rescue.SupportedRescueEvents;
import ch.schiller.semaft.settings.EventSettingsPage;
import ch.schiller.semaft.settings.EventTypesSetting;
import ch.schiller.services.settings.StringListSettingsProperty;
import ch.schiller.services.settings.XMLSettingsProperty;

import java.util.Arrays;
import java.util.Collection;

public class RescueEventsSettingsPage extends EventSettingsPage {

    @Override
    public int getPosition() {
        return 300;
    }

    @Override
    public Collection<String> getSearchKeys() {
        return Arrays.asList(MANUAL_EVENTS.getDisplayName(), EVENT_TYPES.getDisplayName());
    }

    @Override
    protected StringListSettingsProperty getManualEventsSetting() {
        return MANUAL_EVENTS;
    }

    @Override
    protected XMLSettingsProperty<EventTypesSetting> getEventTypesSetting() {
        return EVENT_TYPES;
    }

    @Override
    protected Collection<EEventType> getAllEventTypes() {
        // This returns SUPPORTED_EVENTS, while the default value of EVENT_TYPES is built from
        // DEFAULT_EVENTS.
        return SupportedRescueEvents.SUPPORTED_EVENTS;
    }

}
