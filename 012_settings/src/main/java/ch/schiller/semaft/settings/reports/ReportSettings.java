/*
 * Declares the report settings as static properties, each stored at user, device or global level,
 * and keeps a per-recording-type cache of combined reports built from the COMBINED_FORMATS
 * setting. The cache is rebuilt by updateCombinedFormatMap, both when an instance is constructed
 * and whenever COMBINED_FORMATS changes. getCombinedFormats only reads that cache, so it returns
 * empty sets until one of those two events has happened. Default per-type format key lists come
 * from switch tables keyed by recording type and lead group. The default combined groups for
 * Rescue are assembled from reports fetched by key from ReportLookup while the class is being
 * initialized.
 */
package ch.schiller.semaft.settings.reports;

import ch.schiller.ecg.ELeadGroup;
import ch.schiller.ecg.pdms.model.ERecordingType;
import ch.schiller.reporting.EPaperFormat;
import ch.schiller.reporting.EPdfConformance;
import ch.schiller.reporting.ERhythmMode;
import ch.schiller.reporting.IReportFormat;
import ch.schiller.reporting.combined.CombinedReport;
import ch.schiller.reporting.provider.ReportLookup;
import ch.schiller.semaft.settings.SupportedRecordingTypes;
import ch.schiller.services.settings.AbstractSettingsProvider;
import ch.schiller.services.settings.BooleanSettingsProperty;
import ch.schiller.services.settings.EnumSettingsProperty;
import ch.schiller.services.settings.FileSettingsProperty;
import ch.schiller.services.settings.ImageSettingsProperty;
import ch.schiller.services.settings.StringSettingsProperty;
import ch.schiller.services.settings.XMLSettingsProperty;
import ch.schiller.ui.settings.ecg.EQtcCalculation;
import ch.schiller.utils.LeadGroupUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import javax.annotation.Nullable;

import static ch.schiller.settings.model.ESettingLevel.DEVICE;
import static ch.schiller.settings.model.ESettingLevel.GLOBAL;
import static ch.schiller.settings.model.ESettingLevel.USER;

public class ReportSettings extends AbstractSettingsProvider {
    /**
     * These two keys serve twice: as entries in the Rescue default of REPORT_FORMATS
     * (createRescueDefaultFormats) and as the group keys of the Rescue combined groups
     * (createDefaultReportFormatSetting), so a Rescue format entry names a combined group rather
     * than a single report.
     */
    private static final String DEFIBRILLATION_KEY = "Defibrillation";
    private static final String MONITORING_KEY = "Monitoring";

    public static final ImageSettingsProperty COMPANY_LOGO = imageSetting(USER, ReportSettings.class, "settings.report.general.company_logo", false, null, 284d, 53d);
    public static final BooleanSettingsProperty PRINT_LOGO = booleanSetting(USER, ReportSettings.class, "settings.report.general.print_logo", false, false);
    public static final StringSettingsProperty COMPANY_INFO1 = stringSetting(USER, ReportSettings.class, "settings.report.general.company_info1", false, null, 64);
    public static final StringSettingsProperty COMPANY_INFO2 = stringSetting(USER, ReportSettings.class, "settings.report.general.company_info2", false, null, 64);
    public static final StringSettingsProperty COMPANY_INFO3 = stringSetting(USER, ReportSettings.class, "settings.report.general.company_info3", false, null, 64);

    public static final EnumSettingsProperty<ERhythmMode> RHYTHM_MODE = enumSetting(GLOBAL, ReportSettings.class, "settings.report.general.rhythm_mode", false, ERhythmMode.class, ERhythmMode.Sequential);

    public static final BooleanSettingsProperty USE_DEFAULT_PRINTER = booleanSetting(DEVICE, ReportSettings.class, "settings.report.printer.use_default", false, true);
    public static final StringSettingsProperty SELECTED_PRINTER = stringSetting(DEVICE, ReportSettings.class, "settings.report.printer.selected", false, -1);

    public static final FileSettingsProperty DEFAULT_EXPORT_PATH = directorySetting(USER, ReportSettings.class, "settings.report.pdf.default_export_path", false, null);
    public static final StringSettingsProperty DEFAULT_FILE_NAME = stringSetting(USER, ReportSettings.class, "settings.report.pdf.default_file_name", false, "%pid%_%recordingdate%.pdf", 200);
    public static final BooleanSettingsProperty SHOW_FILE_DIALOG = booleanSetting(USER, ReportSettings.class, "settings.report.pdf.show_file_dialog", false, true);
    public static final EnumSettingsProperty<EPaperFormat> PAPER_FORMAT = enumSetting(USER, ReportSettings.class, "settings.report.pdf.paper_format", false, EPaperFormat.class, EPaperFormat.A4, EPaperFormat.A4, EPaperFormat.LETTER);

    public static final EnumSettingsProperty<EQtcCalculation> QTC_CALCULATION = enumSetting(DEVICE, ReportSettings.class, "settings.report.general.qtccalculation", false, EQtcCalculation.class, EQtcCalculation.Bazett);

    public static final EnumSettingsProperty<EPdfConformance> PDF_CONFORMANCE = enumSetting(USER, ReportSettings.class, "settings.report.pdf.conformance", false, EPdfConformance.class, EPdfConformance.NONE);

    /**
     * The default is built by createDefaultReportFormat: a map from recording type to a map from
     * lead group name to report format keys.
     */
    public static final XMLSettingsProperty<ReportFormatSetting> REPORT_FORMATS = xmlSetting(USER, ReportSettings.class, "settings.report.formats", false, createDefaultReportFormat(), ReportFormatSetting.class);
    /**
     * The default comes from createDefaultReportFormatSetting, which runs during class
     * initialization and calls Optional.get on each lookup, so initialization throws if any listed
     * Rescue report key is not registered in ReportLookup.
     */
    public static final XMLSettingsProperty<ReportFormatSetting> COMBINED_FORMATS = xmlSetting(GLOBAL, ReportSettings.class, "settings.report.combined", false, createDefaultReportFormatSetting(), ReportFormatSetting.class);
    public static final XMLSettingsProperty<ReportHeaderSetting> HEADER_FIELDS = xmlSetting(USER, ReportSettings.class, "settings.report.header", false, new ReportHeaderSetting(), ReportHeaderSetting.class);

    public static final EnumSettingsProperty<ERangePrintoutFormat> RANGE_PRINTOUT_FORMAT = enumSetting(USER, ReportSettings.class, "settings.report.rangeprintout.format", false, ERangePrintoutFormat.class, ERangePrintoutFormat._10s_25mms_1p);

    /**
     * Holds an entry only for recording types that have at least one combined group; a missing
     * entry reads as null and getCombinedFormats turns that into an empty set.
     */
    private static final Map<ERecordingType, Set<IReportFormat>> COMBINED_FORMAT_MAP = new EnumMap<>(ERecordingType.class);

    static {
        // Static initializers run in textual order, so this listener is registered only after
        // COMBINED_FORMAT_MAP exists; it rebuilds the whole cache on every change of the setting,
        // not just the affected recording type.
        COMBINED_FORMATS.addListener((obs, oldValue, newValue) -> {
            updateCombinedFormatMap();
        });
    }

    /**
     * Filling the cache here makes it reflect the already stored COMBINED_FORMATS value; without
     * this call the map stays empty until the setting is first changed.
     */
    public ReportSettings() {
        updateCombinedFormatMap();
    }

    @Override
    public String getSectionName() {
        return "report";
    }

    /**
     * Never returns null in the shown code: it returns an unmodifiable view of the cached set, or
     * an empty set. A view obtained earlier keeps pointing at the old set after a rebuild, because
     * the rebuild puts new sets into the map instead of changing the old ones.
     */
    @Nullable
    public static Set<IReportFormat> getCombinedFormats(ERecordingType recordingType) {
        // A cached entry is returned only if the type is also among the supported analyzer or
        // recorder types. For example, Rescue gets a cached entry from the defaults but yields an
        // empty set when it is in neither list.
        if ((COMBINED_FORMAT_MAP.get(recordingType)!=null) &&
            (SupportedRecordingTypes.getAnalyzerTypes().contains(recordingType) || SupportedRecordingTypes.getRecorderTypes().contains(recordingType))) {
            return Collections.unmodifiableSet(COMBINED_FORMAT_MAP.get(recordingType));
        } else {
            return Collections.emptySet();
        }
    }

    /**
     * The cache is cleared first, so types whose groups were removed from the setting lose their
     * entry. A type is stored only when getCombinedFormatsForType produced at least one combined
     * report.
     */
    private static void updateCombinedFormatMap() {
        COMBINED_FORMAT_MAP.clear();
        for (ERecordingType recordingType : ERecordingType.values()) {
            Set<IReportFormat> combinedFormats = getCombinedFormatsForType(recordingType);
            if (!combinedFormats.isEmpty()) {
                COMBINED_FORMAT_MAP.put(recordingType, combinedFormats);
            }
        }
    }

    /**
     * Builds one CombinedReport per group of the type, using the group key for both constructor
     * arguments. Each format key in the group is matched against the reports ReportLookup offers
     * for that type. Keys without a match are dropped silently, and the group is still added even
     * if none match. Example: if the Rescue lookup has no RESCUE_TREND_1PAGE, the Monitoring group
     * becomes a combined report with 3 sub-reports instead of 4.
     */
    private static Set<IReportFormat> getCombinedFormatsForType(ERecordingType recordingType) {
        List<IReportFormat> recordingFormats = ReportLookup.getDefault().getReports(recordingType);

        Set<IReportFormat> combinedFormats = new HashSet<>();
        for (ReportFormatSetting.Group group : COMBINED_FORMATS.get().getGroups(recordingType)) {
            List<IReportFormat> subFormats = new ArrayList<>();
            for (ReportFormatSetting.Format format : group.getFormats()) {
                // The first report with an equal key wins. Sub-reports keep the order of the
                // group's format list, not the order of the lookup list.
                Optional<IReportFormat> subFormat = recordingFormats.stream().filter(recordingFormat -> recordingFormat.getKey().equals(format.getKey())).findFirst();
                if (subFormat.isPresent()) {
                    subFormats.add(subFormat.get());
                }
            }
            combinedFormats.add(new CombinedReport(group.getKey(), group.getKey(), subFormats));
        }
        return combinedFormats;
    }

    /**
     * Only these seven recording types get a default entry; any other ERecordingType has no
     * default format map at all.
     */
    private static ReportFormatSetting createDefaultReportFormat() {
        EnumMap<ERecordingType, Map<String, List<String>>> initMap = new EnumMap<>(ERecordingType.class);
        initMap.put(ERecordingType.RestingECG, createDefaultFormats(ERecordingType.RestingECG));
        initMap.put(ERecordingType.RestingRhythm, createDefaultFormats(ERecordingType.RestingRhythm));
        initMap.put(ERecordingType.ExerciseECG, createDefaultFormats(ERecordingType.ExerciseECG));
        initMap.put(ERecordingType.ErgoSpirometry, createDefaultFormats(ERecordingType.ErgoSpirometry));
        initMap.put(ERecordingType.Rescue, createDefaultFormats(ERecordingType.Rescue));
        initMap.put(ERecordingType.Spirometry, createDefaultFormats(ERecordingType.Spirometry));
        initMap.put(ERecordingType.SaECG, createDefaultFormats(ERecordingType.SaECG));
        
        return new ReportFormatSetting(initMap);
    }

    /**
     * Keys are ELeadGroup.name() for every lead group LeadGroupUtils reports for the type. A lead
     * group without a table entry still gets a key, mapped to an empty list.
     */
    private static Map<String, List<String>> createDefaultFormats(ERecordingType recordingType) {
        Map<String, List<String>> formats = new HashMap<>();
        for (ELeadGroup leadGroup : LeadGroupUtils.fromRecordingType(recordingType)) {
            formats.put(leadGroup.name(), createDefaultFormats(recordingType, leadGroup));
        }
        return formats;
    }
    
    /**
     * ExerciseECG and ErgoSpirometry share one table. Types without a case fall to an empty list,
     * although createDefaultReportFormat only passes types that have a case.
     */
    private static List<String> createDefaultFormats(ERecordingType recordingType, ELeadGroup leadGroup) {
        switch (recordingType) {
            case RestingECG:
                return createRestingEcgDefaultFormats(leadGroup);
            case RestingRhythm:
                return createRhythmEcgDefaultFormats(leadGroup);
            case ExerciseECG:
            case ErgoSpirometry:
                return createExerciseEcgDefaultFormats(leadGroup);
            case Spirometry:
                return createSpirometryDefaultFormats(leadGroup);
            case SaECG:
                return createSaEcgDefaultFormats(leadGroup);
            case Rescue:
                return createRescueDefaultFormats(leadGroup);
            default:
                return Collections.emptyList();
        }
    }

    /**
     * Every lead group other than 09, 12, 15 and 16 falls through the switch to the empty list
     * below.
     */
    private static List<String> createRestingEcgDefaultFormats(ELeadGroup leadGroup) {
        switch (leadGroup) {
            case LeadGroup_09:
                return Arrays.asList(new String[] {
                    "MEASUREMENTS_1PAGE",
                    "AVERAGES_GRID_25_25MMS_1PAGE",
                    "AVERAGES_GRID_50_25MMS_1PAGE",
                    "AVERAGES_WIDE_50_25MMS_1PAGE",
                    "RHYTHMS_10S_25MMS_1PAGE",
                    "RHYTHMS_10S_25MMS_2PAGE",
                    "RHYTHMS_5S_25MMS_1PAGE",
                    "RHYTHMS_5S_50MMS_2PAGE",
                    "RHYTHMS_GRID_25MMS_1PAGE",
                    "VECTOR_LOOPS_1PAGE"
                });
            // Only the 12-lead list includes the panorama and H1 formats.
            case LeadGroup_12:
                return Arrays.asList(new String[] {
                    "MEASUREMENTS_1PAGE",
                    "PANORAMA_25MMS_1PAGE",
                    "AVERAGES_GRID_25_25MMS_1PAGE",
                    "AVERAGES_GRID_50_25MMS_1PAGE",
                    "AVERAGES_WIDE_50_25MMS_1PAGE",
                    "H1_FORMAT_50_12p5MMS_1PAGE",
                    "RHYTHMS_10S_25MMS_1PAGE",
                    "RHYTHMS_10S_25MMS_2PAGE",
                    "RHYTHMS_5S_25MMS_1PAGE",
                    "RHYTHMS_5S_50MMS_2PAGE",
                    "RHYTHMS_GRID_25MMS_1PAGE",
                    "VECTOR_LOOPS_1PAGE"
                });
            // The 15- and 16-lead list drops the wide averages format that the 9- and 12-lead
            // lists contain.
            case LeadGroup_15:
            case LeadGroup_16:
                return Arrays.asList(new String[] {
                    "MEASUREMENTS_1PAGE",
                    "AVERAGES_GRID_25_25MMS_1PAGE",
                    "AVERAGES_GRID_50_25MMS_1PAGE",
                    "RHYTHMS_10S_25MMS_1PAGE",
                    "RHYTHMS_10S_25MMS_2PAGE",
                    "RHYTHMS_5S_25MMS_1PAGE",
                    "RHYTHMS_5S_50MMS_2PAGE",
                    "RHYTHMS_GRID_25MMS_1PAGE",
                    "VECTOR_LOOPS_1PAGE"
                });
        }
        return Collections.emptyList();
    }

    /**
     * All four listed lead groups share one identical list, and any other lead group gets none.
     */
    private static List<String> createRhythmEcgDefaultFormats(ELeadGroup leadGroup) {
        switch (leadGroup) {
            case LeadGroup_09:
            case LeadGroup_12:
            case LeadGroup_15:
            case LeadGroup_16:
                return Arrays.asList(new String[] {
                    "RECG_SUMMARY_1PAGE",
                    "RECG_RHYTHM_6p25MMS",
                    "RECG_RHYTHM_12p5MMS",
                    "RECG_RHYTHM_25MMS",
                    "RECG_CONTINUOUS_6p25MMS",
                    "RECG_CONTINUOUS_12p5MMS",
                    "RECG_CONTINUOUS_25MMS",
                    "RECG_CONTINUOUSx2_6p25MMS",
                    "RECG_CONTINUOUSx2_12p5MMS",
                    "RECG_CONTINUOUSx2_25MMS",
                    "RECG_MANUAL_EVENTS_10S_25MMS_1EPP",
                    "RECG_MANUAL_EVENTS_10S_50MMS_2PPE",
                    "RECG_EVENTS_2x10S_25MMS_4EPP",
                    "RECG_EVENTS_2x5S_25MMS_6EPP"
                });
        }
        return Collections.emptyList();
    }

    /**
     * LeadGroup_09 is not listed here, so exercise recordings with 9 leads get an empty default
     * list.
     */
    private static List<String> createExerciseEcgDefaultFormats(ELeadGroup leadGroup) {
        switch (leadGroup) {
            case LeadGroup_12:
            case LeadGroup_15:
            case LeadGroup_16:
                return Arrays.asList(new String[] {
                    "EECG_SUMMARY_1PAGE",
                    "EECG_RHYTHM_6p25MMS",
                    "EECG_RHYTHM_12p5MMS",
                    "EECG_RHYTHM_25MMS",
                    "EECG_CONTINUOUS_6p25MMS",
                    "EECG_CONTINUOUS_12p5MMS",
                    "EECG_CONTINUOUS_25MMS",
                    "EECG_CONTINUOUSx2_6p25MMS",
                    "EECG_CONTINUOUSx2_12p5MMS",
                    "EECG_CONTINUOUSx2_25MMS",
                    "EECG_EVENTLIST_40EPP",
                    "EECG_MANUAL_EVENTS_10S_25MMS_1EPP",
                    "EECG_MANUAL_EVENTS_10S_50MMS_2PPE",
                    "EECG_EVENTS_2x10S_25MMS_4EPP",
                    "EECG_EVENTS_2x5S_25MMS_6EPP",
                    "EECG_STTABLE_1PAGE",
                    "EECG_STTREND_1PAGE",
                    "EECG_AVERAGES_25MMS_5SPP",
                    "EECG_AVERAGES_50MMS_5SPP",
                    "EECG_COMP_AVERAGES_25MMS_1PAGE",
                    "EECG_COMP_AVERAGES_50MMS_1PAGE",
                    "STEP_RHYTHMS_5S_25MMS_1PAGE",
                    "STEP_RHYTHMS_5S_50MMS_2PAGE",
                    "STEP_RHYTHMS_10S_25MMS_1PAGE",
                    "STEP_RHYTHMS_10S_25MMS_2PAGE",
                    "STEP_RHYTHMS_GRID_25MMS_1PAGE",
                    "STEP_AVERAGES_GRID_50_25MMS_1PAGE"
                });
        }
        return Collections.emptyList();
    }

    /**
     * Spirometry defaults exist only for LeadGroup_NoLeads; every other lead group yields an empty
     * list.
     */
    private static List<String> createSpirometryDefaultFormats(ELeadGroup leadGroup) {
        if (leadGroup == ELeadGroup.LeadGroup_NoLeads) {
            return Arrays.asList(new String[] {
                "FVC_PRE_POST_1PAGE",
                "FVC_PRE_1PAGE",
                "FVC_POST_1PAGE",
                "SVC_PRE_POST_1PAGE",
                "SVC_PRE_1PAGE",
                "SVC_POST_1PAGE",
                "MVV_PRE_POST_1PAGE",
                "MVV_PRE_1PAGE",
                "MVV_POST_1PAGE",
                "PRE_MEASUREMENTS_1PAGE",
                "POST_MEASUREMENTS_1PAGE",
                "PRE_POST_MEASUREMENTS_1PAGE"
            });
        }
        return Collections.emptyList();
    }

    /**
     * Only LeadGroup_09 and LeadGroup_15 get the single summary format.
     */
    private static List<String> createSaEcgDefaultFormats(ELeadGroup leadGroup) {
        switch (leadGroup) {
            case LeadGroup_09:
            case LeadGroup_15:
                return Arrays.asList(new String[] {
                    "SAECG_SUMMARY_1PAGE"
                });
        }
        return Collections.emptyList();
    }

    /**
     * For LeadGroup_01, the defaults are the two combined group keys defined in
     * createDefaultReportFormatSetting rather than plain report format keys.
     */
    private static List<String> createRescueDefaultFormats(ELeadGroup leadGroup) {
        switch (leadGroup) {
            case LeadGroup_01:
                return Arrays.asList(new String[] {
                    DEFIBRILLATION_KEY,
                    MONITORING_KEY
                });
        }
        return Collections.emptyList();
    }
    
    /**
     * Defines the Rescue combined groups that the shown code defines, Defibrillation and
     * Monitoring. Both start with the summary report and end with the manual-event and event
     * reports. Each list order becomes the order of the sub-reports in the CombinedReport that
     * getCombinedFormatsForType builds.
     */
    private static ReportFormatSetting createDefaultReportFormatSetting() {
        ReportFormatSetting setting = new ReportFormatSetting();
        setting.addGroup(ERecordingType.Rescue, DEFIBRILLATION_KEY, Arrays.asList(
            ReportLookup.getDefault().getReport("RESCUE_SUMMARY_1PAGE").get(),
            ReportLookup.getDefault().getReport("RESCUE_CPR_1PAGE").get(),
            ReportLookup.getDefault().getReport("RESCUE_CONTINUOUS_25MMS_1M").get(),
            ReportLookup.getDefault().getReport("RESCUE_MANUAL_EVENTS_1x10S_25MMS_4EPP").get(),
            ReportLookup.getDefault().getReport("RESCUE_EVENTS_1x10S_25MMS_4EPP").get()
        ));
        setting.addGroup(ERecordingType.Rescue, MONITORING_KEY, Arrays.asList(
            ReportLookup.getDefault().getReport("RESCUE_SUMMARY_1PAGE").get(),
            ReportLookup.getDefault().getReport("RESCUE_TREND_1PAGE").get(),
            ReportLookup.getDefault().getReport("RESCUE_MANUAL_EVENTS_1x10S_25MMS_4EPP").get(),
            ReportLookup.getDefault().getReport("RESCUE_EVENTS_1x10S_25MMS_4EPP").get()
        ));
        return setting;
    }

}
