/*
 * Declares the general spirometry settings at user level: the report type, the PEF unit and six
 * boolean display switches. Each key begins with "recording.spirometry.general", which is also the
 * section name that the provider returns.
 */
package ch.schiller.semaft.settings.spirometry;

import ch.schiller.ecg.data.EUnit;
import ch.schiller.recording.spiro.ESpirometryReportType;
import ch.schiller.services.settings.AbstractSettingsProvider;
import ch.schiller.services.settings.BooleanSettingsProperty;
import ch.schiller.services.settings.EnumSettingsProperty;
import ch.schiller.settings.model.ESettingLevel;

public class SpirometryGeneralSettings extends AbstractSettingsProvider {

    /**
     * Defaults to the Best report type.
     */
    public final static EnumSettingsProperty<ESpirometryReportType> REPORT_TYPE = enumSetting(ESettingLevel.USER, SpirometryGeneralSettings.class, "recording.spirometry.general.reporttype", false, ESpirometryReportType.class, ESpirometryReportType.Best);

    /**
     * Unlike REPORT_TYPE, this call passes a "Name" string and several EUnit constants after the
     * enum class, LiterPerSecond first and LiterPerMinute last.
     */
    public final static EnumSettingsProperty<EUnit> PEF_UNIT = enumSetting(ESettingLevel.USER, SpirometryGeneralSettings.class, "recording.spirometry.general.pefunit", false, EUnit.class, "Name", EUnit.LiterPerSecond, EUnit.LiterPerSecond, EUnit.LiterPerMinute);
    
    public final static BooleanSettingsProperty SHOW_QUADRANT = booleanSetting(ESettingLevel.USER, SpirometryGeneralSettings.class, "recording.spirometry.general.showquadrant", false, true);
    
    public final static BooleanSettingsProperty SHOW_ZSCORE = booleanSetting(ESettingLevel.USER, SpirometryGeneralSettings.class, "recording.spirometry.general.showzscore", false, true);
    
    public final static BooleanSettingsProperty SHOW_REFERENCE_DEVIATION = booleanSetting(ESettingLevel.USER, SpirometryGeneralSettings.class, "recording.spirometry.general.showreferencedeviation", false, true);

    public final static BooleanSettingsProperty SHOW_REFERENCE = booleanSetting(ESettingLevel.USER, SpirometryGeneralSettings.class, "recording.spirometry.general.showreference", false, true);

    public final static BooleanSettingsProperty SHOW_LUNG_AGE = booleanSetting(ESettingLevel.USER, SpirometryGeneralSettings.class, "recording.spirometry.general.showlungage", false, true);

    /**
     * The only switch here that defaults to false; the other five default to true.
     */
    public final static BooleanSettingsProperty SHOW_LAST_CALIBRATION = booleanSetting(ESettingLevel.USER, SpirometryGeneralSettings.class, "recording.spirometry.general.showlastcalibration", false, false);
    
    @Override
    public String getSectionName() {
        // Equals the prefix of every key declared above, so the section and its keys stay aligned.
        return "recording.spirometry.general";
    }

}
