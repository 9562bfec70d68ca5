/*
 * Holds the user-level choice of ECG display filters for exercise recordings. It has two parts: a
 * persisted XML setting, and two JavaFX objects (the current filter and the list offered) that
 * other code can observe. A static listener copies each new XML value into those two objects, so
 * they follow the setting from then on.
 */
package ch.schiller.semaft.settings.exerciseecg;

import ch.schiller.ecg.pdms.model.filter.EApplicableFilter;
import ch.schiller.semaft.settings.DisplayFilterSetting;
import ch.schiller.services.settings.AbstractSettingsProvider;
import ch.schiller.services.settings.XMLSettingsProperty;
import ch.schiller.settings.model.ESettingLevel;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

public final class ExerciseDisplayFilterSettings extends AbstractSettingsProvider {

  /**
   * The public list includes RNSF, but the default active list below leaves it out. For example, a
   * fresh user is offered OFF, LP_25HZ, LP_40HZ and LP_150HZ, while RNSF appears in
   * DEFAULT_FILTERS.
   */
  public static final List<EApplicableFilter> DEFAULT_FILTERS = Collections.unmodifiableList(Arrays.asList(EApplicableFilter.OFF,
      EApplicableFilter.LP_25HZ, EApplicableFilter.LP_40HZ, EApplicableFilter.LP_150HZ, EApplicableFilter.RNSF));

  private static final List<EApplicableFilter> DEFAULT_ACTIVE_FILTERS = Collections.unmodifiableList(Arrays.asList(EApplicableFilter.OFF,
      EApplicableFilter.LP_25HZ, EApplicableFilter.LP_40HZ, EApplicableFilter.LP_150HZ));

  private static final EApplicableFilter DEFAULT_FILTER = EApplicableFilter.LP_40HZ;

  /**
   * Starts at LP_40HZ and changes only through the listener below. Until that listener runs, it
   * and DISPLAY_FILTERS hold the built-in defaults.
   */
  public static final ObjectProperty<EApplicableFilter> DISPLAY_FILTER = new SimpleObjectProperty<>(DEFAULT_FILTER);

  /**
   * observableArrayList copies the elements into a new list, so the setAll calls below never touch
   * the unmodifiable default list.
   */
  public static final ObservableList<EApplicableFilter> DISPLAY_FILTERS = FXCollections.observableArrayList(DEFAULT_ACTIVE_FILTERS);

  public static final XMLSettingsProperty<DisplayFilterSetting> FILTER_SETTING = xmlSetting(ESettingLevel.USER, ExerciseDisplayFilterSettings.class,
      "recording.exerciseecg.filterconfig", false, new DisplayFilterSetting(DEFAULT_ACTIVE_FILTERS, DEFAULT_FILTER),
          DisplayFilterSetting.class);

  static {
    // The filter is set before the list, so an observer of DISPLAY_FILTER can briefly see the new
    // filter next to the old list.
    FILTER_SETTING.addListener((obs, oldValue, newValue) -> {
      DISPLAY_FILTER.set(newValue.getDisplayFilter());
      // setAll replaces the contents in place, so observers already attached to DISPLAY_FILTERS
      // keep working.
      DISPLAY_FILTERS.setAll(newValue.getDisplayFilters());
    });
  }


  @Override
  public String getSectionName() {
    return "recording.exerciseecg";
  }
}
