/*
 * Adapts the shared event settings page to exercise recordings. It supplies the two
 * ExerciseEventSettings properties and the full set of supported exercise events, and the base
 * page builds its editor from these.
 */
package ch.schiller.semaft.settings.exerciseecg;

import ch.schiller.ecg.data.event.EEventType;
import ch.schiller.recording.exercise.SupportedExerciseEvents;
import ch.schiller.semaft.settings.EventSettingsPage;
import ch.schiller.semaft.settings.EventTypesSetting;
import ch.schiller.services.settings.StringListSettingsProperty;
import ch.schiller.services.settings.XMLSettingsProperty;

import java.util.Arrays;
import java.util.Collection;

public class ExerciseEventsSettingsPage extends EventSettingsPage {

  @Override
  public int getPosition() {
    // Puts this page between the general page (100) and the bicycle page (400).
    return 300;
  }

  @Override
  public Collection<String> getSearchKeys() {
    return Arrays.asList(ExerciseEventSettings.MANUAL_EVENTS.getDisplayName(), ExerciseEventSettings.EVENT_TYPES.getDisplayName());
  }

  @Override
  protected StringListSettingsProperty getManualEventsSetting() {
    return ExerciseEventSettings.MANUAL_EVENTS;
  }

  @Override
  protected XMLSettingsProperty<EventTypesSetting> getEventTypesSetting() {
    return ExerciseEventSettings.EVENT_TYPES;
  }

  @Override
  protected Collection<EEventType> getAllEventTypes() {
    // Offers every supported event type for selection. The default selection, which comes from
    // DEFAULT_EVENTS, is set in ExerciseEventSettings.
    return SupportedExerciseEvents.SUPPORTED_EVENTS;
  }
}
