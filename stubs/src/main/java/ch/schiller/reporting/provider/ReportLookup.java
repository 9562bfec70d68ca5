package ch.schiller.reporting.provider;

import ch.schiller.ecg.pdms.model.ERecordingType;
import ch.schiller.reporting.IReportFormat;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

// Replacement for the missing library type ch.schiller.reporting.provider.ReportLookup, written from its
// callers. The registry of report formats per recording type. The maker's report layouts are not known:
// the default lookup holds the formats the settings name, each drawn with the plain layout of IReportFormat;
// formats with their own layout are added with register().
public final class ReportLookup
{
    private static final Map<String, String[]> CATALOG = new LinkedHashMap<>();
    private static final ReportLookup DEFAULT = new ReportLookup();

    static
    {
        CATALOG.put("RestingECG", ("MEASUREMENTS_1PAGE AVERAGES_GRID_25_25MMS_1PAGE AVERAGES_GRID_50_25MMS_1PAGE "
                + "AVERAGES_WIDE_50_25MMS_1PAGE RHYTHMS_10S_25MMS_1PAGE RHYTHMS_10S_25MMS_2PAGE "
                + "RHYTHMS_5S_25MMS_1PAGE RHYTHMS_5S_50MMS_2PAGE RHYTHMS_GRID_25MMS_1PAGE "
                + "VECTOR_LOOPS_1PAGE PANORAMA_25MMS_1PAGE H1_FORMAT_50_12p5MMS_1PAGE ").trim().split("\\s+"));
        CATALOG.put("RestingRhythm", ("RECG_SUMMARY_1PAGE RECG_RHYTHM_6p25MMS RECG_RHYTHM_12p5MMS RECG_RHYTHM_25MMS "
                + "RECG_CONTINUOUS_6p25MMS RECG_CONTINUOUS_12p5MMS RECG_CONTINUOUS_25MMS "
                + "RECG_CONTINUOUSx2_6p25MMS RECG_CONTINUOUSx2_12p5MMS RECG_CONTINUOUSx2_25MMS "
                + "RECG_MANUAL_EVENTS_10S_25MMS_1EPP RECG_MANUAL_EVENTS_10S_50MMS_2PPE "
                + "RECG_EVENTS_2x10S_25MMS_4EPP RECG_EVENTS_2x5S_25MMS_6EPP ").trim().split("\\s+"));
        CATALOG.put("ExerciseECG", ("EECG_SUMMARY_1PAGE EECG_RHYTHM_6p25MMS EECG_RHYTHM_12p5MMS EECG_RHYTHM_25MMS "
                + "EECG_CONTINUOUS_6p25MMS EECG_CONTINUOUS_12p5MMS EECG_CONTINUOUS_25MMS "
                + "EECG_CONTINUOUSx2_6p25MMS EECG_CONTINUOUSx2_12p5MMS EECG_CONTINUOUSx2_25MMS "
                + "EECG_EVENTLIST_40EPP EECG_MANUAL_EVENTS_10S_25MMS_1EPP "
                + "EECG_MANUAL_EVENTS_10S_50MMS_2PPE EECG_EVENTS_2x10S_25MMS_4EPP "
                + "EECG_EVENTS_2x5S_25MMS_6EPP EECG_STTABLE_1PAGE EECG_STTREND_1PAGE "
                + "EECG_AVERAGES_25MMS_5SPP EECG_AVERAGES_50MMS_5SPP EECG_COMP_AVERAGES_25MMS_1PAGE "
                + "EECG_COMP_AVERAGES_50MMS_1PAGE STEP_RHYTHMS_5S_25MMS_1PAGE "
                + "STEP_RHYTHMS_5S_50MMS_2PAGE STEP_RHYTHMS_10S_25MMS_1PAGE "
                + "STEP_RHYTHMS_10S_25MMS_2PAGE STEP_RHYTHMS_GRID_25MMS_1PAGE "
                + "STEP_AVERAGES_GRID_50_25MMS_1PAGE ").trim().split("\\s+"));
        CATALOG.put("ErgoSpirometry", ("EECG_SUMMARY_1PAGE EECG_RHYTHM_6p25MMS EECG_RHYTHM_12p5MMS EECG_RHYTHM_25MMS "
                + "EECG_CONTINUOUS_6p25MMS EECG_CONTINUOUS_12p5MMS EECG_CONTINUOUS_25MMS "
                + "EECG_CONTINUOUSx2_6p25MMS EECG_CONTINUOUSx2_12p5MMS EECG_CONTINUOUSx2_25MMS "
                + "EECG_EVENTLIST_40EPP EECG_MANUAL_EVENTS_10S_25MMS_1EPP "
                + "EECG_MANUAL_EVENTS_10S_50MMS_2PPE EECG_EVENTS_2x10S_25MMS_4EPP "
                + "EECG_EVENTS_2x5S_25MMS_6EPP EECG_STTABLE_1PAGE EECG_STTREND_1PAGE "
                + "EECG_AVERAGES_25MMS_5SPP EECG_AVERAGES_50MMS_5SPP EECG_COMP_AVERAGES_25MMS_1PAGE "
                + "EECG_COMP_AVERAGES_50MMS_1PAGE STEP_RHYTHMS_5S_25MMS_1PAGE "
                + "STEP_RHYTHMS_5S_50MMS_2PAGE STEP_RHYTHMS_10S_25MMS_1PAGE "
                + "STEP_RHYTHMS_10S_25MMS_2PAGE STEP_RHYTHMS_GRID_25MMS_1PAGE "
                + "STEP_AVERAGES_GRID_50_25MMS_1PAGE ").trim().split("\\s+"));
        CATALOG.put("Spirometry", ("FVC_PRE_POST_1PAGE FVC_PRE_1PAGE FVC_POST_1PAGE SVC_PRE_POST_1PAGE SVC_PRE_1PAGE "
                + "SVC_POST_1PAGE MVV_PRE_POST_1PAGE MVV_PRE_1PAGE MVV_POST_1PAGE "
                + "PRE_MEASUREMENTS_1PAGE POST_MEASUREMENTS_1PAGE PRE_POST_MEASUREMENTS_1PAGE ").trim().split("\\s+"));
        CATALOG.put("SaECG", ("SAECG_SUMMARY_1PAGE ").trim().split("\\s+"));
        CATALOG.put("Rescue", ("RESCUE_SUMMARY_1PAGE RESCUE_CPR_1PAGE RESCUE_CONTINUOUS_25MMS_1M "
                + "RESCUE_TREND_1PAGE RESCUE_MANUAL_EVENTS_1x10S_25MMS_4EPP "
                + "RESCUE_EVENTS_1x10S_25MMS_4EPP ").trim().split("\\s+"));
        CATALOG.forEach((type, keys) -> {
            for (String key : keys) {
                DEFAULT.register(type, DEFAULT.getReport(key).orElseGet(() -> new CatalogReport(key)));
            }
        });
    }

    private final Map<String, List<IReportFormat>> formats = new LinkedHashMap<>();

    public static ReportLookup getDefault()
    {
        return DEFAULT;
    }

    /**
     * Adds a format for the recording type with the given name, replacing one with the same key.
     */
    public synchronized void register(String recordingTypeName, IReportFormat format)
    {
        List<IReportFormat> list = formats.computeIfAbsent(recordingTypeName, k -> new ArrayList<>());
        list.removeIf(f -> f.getKey().equals(format.getKey()));
        list.add(format);
    }

    public synchronized List<IReportFormat> getReports(ERecordingType recordingType)
    {
        List<IReportFormat> list = recordingType == null ? null : formats.get(recordingType.name());
        return list == null ? List.of() : List.copyOf(list);
    }

    public synchronized Optional<IReportFormat> getReport(String key)
    {
        return formats.values().stream().flatMap(List::stream).filter(f -> f.getKey().equals(key)).findFirst();
    }

    private static final class CatalogReport implements IReportFormat
    {
        private final String key;

        CatalogReport(String key)
        {
            this.key = key;
        }

        @Override
        public String getKey()
        {
            return key;
        }

        @Override
        public String getDisplayName(Locale locale)
        {
            return key.replace('_', ' ');
        }

        @Override
        public String toString()
        {
            return key;
        }
    }
}
