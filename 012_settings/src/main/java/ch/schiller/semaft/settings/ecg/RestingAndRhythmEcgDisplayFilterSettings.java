/*
 * Keeps the resting and rhythm ECG display filter configuration as an XML user setting. It mirrors
 * the selected filter and the filter list into JavaFX properties that other code can observe. The
 * static block registers a listener on the stored setting, so each change to it updates both
 * exposed properties.
 */
package ch.schiller.semaft.settings.ecg;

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

public final class RestingAndRhythmEcgDisplayFilterSettings extends AbstractSettingsProvider {

    /**
     * Public list of OFF, LP_25HZ, LP_40HZ and LP_150HZ, read-only because it is wrapped by
     * unmodifiableList.
     */
    public static final List<EApplicableFilter> DEFAULT_FILTERS =
            Collections.unmodifiableList(Arrays.asList(EApplicableFilter.OFF, EApplicableFilter.LP_25HZ,
                    EApplicableFilter.LP_40HZ, EApplicableFilter.LP_150HZ));
    private static final List<EApplicableFilter> DEFAULT_ACTIVE_FILTERS =
            Collections.unmodifiableList(Arrays.asList(EApplicableFilter.OFF, EApplicableFilter.LP_25HZ, EApplicableFilter.LP_40HZ,
                    EApplicableFilter.LP_150HZ));
    /**
     * LP_40HZ is one of the default active filters, so the initial selection is part of the
     * initial list.
     */
    private static final EApplicableFilter DEFAULT_FILTER = EApplicableFilter.LP_40HZ;
    public static final ObjectProperty<EApplicableFilter> DISPLAY_FILTER = new SimpleObjectProperty<>(DEFAULT_FILTER);
    /**
     * A modifiable copy of the default active filters, so the setAll call below can replace its
     * contents.
     */
    public static final ObservableList<EApplicableFilter> DISPLAY_FILTERS = FXCollections.observableArrayList(DEFAULT_ACTIVE_FILTERS);
    public static final XMLSettingsProperty<DisplayFilterSetting> FILTER_SETTING = xmlSetting(
            ESettingLevel.USER, RestingAndRhythmEcgDisplayFilterSettings.class,
            "recording.restingandrhythmecg.filterconfig", false,
            new DisplayFilterSetting(DEFAULT_ACTIVE_FILTERS, DEFAULT_FILTER), DisplayFilterSetting.class);

    static {
        // keep the exposed display filter properties in sync with the stored setting
        FILTER_SETTING.addListener((observable, oldValue, newValue) -> {
            // Static initializers run in textual order, so both mirrored properties and
            // FILTER_SETTING already exist when this listener is registered.
            DISPLAY_FILTER.set(newValue.getDisplayFilter());
            // setAll swaps the contents of the same list instance, so observers stay attached and
            // see a single replacement.
            DISPLAY_FILTERS.setAll(newValue.getDisplayFilters());
        });
    }

    @Override
    public String getSectionName() {
        return "recording.rhythmecg";
    }
}
