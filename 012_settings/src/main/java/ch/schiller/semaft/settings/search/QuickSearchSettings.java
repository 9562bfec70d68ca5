/*
 * Declares the user-level quick search settings under the "search.quicksearch" section. They cover
 * a date filter toggle, a default date type, default day and hour lookbacks, and toggles for the
 * patient id, visit id, last name, first name and date of birth fields. QuickSearchSettingsPage
 * builds its rows and search keys from these constants.
 */
package ch.schiller.semaft.settings.search;

import static ch.schiller.settings.model.ESettingLevel.USER;
import static java.lang.Boolean.FALSE;
import static java.lang.Boolean.TRUE;

import ch.schiller.semaft.settings.search.custom.EDateType;
import ch.schiller.services.settings.AbstractSettingsProvider;
import ch.schiller.services.settings.BooleanSettingsProperty;
import ch.schiller.services.settings.EnumSettingsProperty;
import ch.schiller.services.settings.IntegerSettingsProperty;

public class QuickSearchSettings extends AbstractSettingsProvider {

    /**
     * The date filter is off by default, unlike the five field toggles below, which default to
     * TRUE.
     */
    public static final BooleanSettingsProperty ENABLE_DATE = booleanSetting(USER, QuickSearchSettings.class,
        "search.quicksearch.enable.date", false, FALSE);
    /**
     * The choice is limited to the four listed constants, and Today is the default.
     */
    public static final EnumSettingsProperty<EDateType> DEFAULT_DATE_TYPE = enumSetting(USER, QuickSearchSettings.class,
        "search.quicksearch.default.datetype", false, EDateType.class, EDateType.Today,
        new EDateType[] { EDateType.None, EDateType.Today, EDateType.XDaysBack, EDateType.XHoursBack });
    /**
     * The day and hour lookbacks take identical numeric arguments. The page shows both under the
     * same ENABLE_DATE condition.
     */
    public static final IntegerSettingsProperty DEFAULT_X_DAYS_BACK = intSetting(USER, QuickSearchSettings.class,
            "search.quicksearch.default.xdaysback", false, 1, 1, 999);
    public static final IntegerSettingsProperty DEFAULT_X_HOURS_BACK = intSetting(USER, QuickSearchSettings.class,
            "search.quicksearch.default.xhoursback", false, 1, 1, 999);
    /**
     * The five field toggles are all user-level and default to TRUE.
     */
    public static final BooleanSettingsProperty ENABLE_PATIENT_ID = booleanSetting(USER, QuickSearchSettings.class,
        "search.quicksearch.enable.patientid", false, TRUE);
    public static final BooleanSettingsProperty ENABLE_VISIT_ID = booleanSetting(USER, QuickSearchSettings.class,
        "search.quicksearch.enable.visitid", false, TRUE);
    public static final BooleanSettingsProperty ENABLE_LAST_NAME = booleanSetting(USER, QuickSearchSettings.class,
        "search.quicksearch.enable.lastname", false, TRUE);
    public static final BooleanSettingsProperty ENABLE_FIRST_NAME = booleanSetting(USER, QuickSearchSettings.class,
        "search.quicksearch.enable.firstname", false, TRUE);
    public static final BooleanSettingsProperty ENABLE_DATE_OF_BIRTH = booleanSetting(USER, QuickSearchSettings.class,
        "search.quicksearch.enable.dateofbirth", false, TRUE);

    @Override
    public String getSectionName() {
        // Section name under which these settings are grouped.
        return "search.quicksearch";
    }
}
