/*
 * Stores the event settings for exercise recordings: a global list of manual event texts, and a
 * per-user XML record of the enabled event types. ExerciseEventsSettingsPage hands both properties
 * to the shared event page.
 */
package ch.schiller.semaft.settings.exerciseecg;

import ch.schiller.recording.exercise.SupportedExerciseEvents;
import ch.schiller.semaft.settings.EventTypesSetting;
import ch.schiller.services.settings.AbstractSettingsProvider;
import ch.schiller.services.settings.StringListSettingsProperty;
import ch.schiller.services.settings.XMLSettingsProperty;
import ch.schiller.settings.model.ESettingLevel;

import java.util.HashSet;

public final class ExerciseEventSettings extends AbstractSettingsProvider {

  /**
   * Manual events are stored at GLOBAL level, while the event types below are stored per USER.
   */
  public static final StringListSettingsProperty MANUAL_EVENTS = textSetting(ESettingLevel.GLOBAL, ExerciseEventSettings.class,
      "recording.exerciseecg.eventsettings.manualevents", false, Integer.MAX_VALUE, 80);

  public static final XMLSettingsProperty<EventTypesSetting> EVENT_TYPES = xmlSetting(ESettingLevel.USER, ExerciseEventSettings.class,
      "recording.exerciseecg.eventsettings.eventtypes", false, createDefaultEventTypesSetting(), EventTypesSetting.class);


  @Override
  public String getSectionName() {
    return "recording.exerciseecg.eventsettings";
  }


  /**
   * Called once, while the EVENT_TYPES field is being initialised, to build the default value.
   */
  private static EventTypesSetting createDefaultEventTypesSetting() {
    EventTypesSetting setting = new EventTypesSetting();
    // Copies DEFAULT_EVENTS into a new HashSet, so the stored setting does not share the default
    // collection.
    setting.setEnumTypes(new HashSet<>(SupportedExerciseEvents.DEFAULT_EVENTS));
    return setting;
  }
}
