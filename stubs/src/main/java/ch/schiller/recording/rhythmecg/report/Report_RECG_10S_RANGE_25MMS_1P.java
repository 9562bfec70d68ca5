package ch.schiller.recording.rhythmecg.report;

import ch.schiller.reporting.IReportFormat;

import java.util.Locale;

// Replacement for the missing library type ch.schiller.recording.rhythmecg.report.Report_RECG_10S_RANGE_25MMS_1P, written
// from its callers: the report format of a 10 s range of a rhythm ECG (25 mm/s on one page).
public class Report_RECG_10S_RANGE_25MMS_1P implements IReportFormat
{
    @Override
    public String getKey()
    {
        return "RECG_10S_RANGE_25MMS_1P";
    }

    @Override
    public String getDisplayName(Locale locale)
    {
        return "Rhythm 10 s, 25 mm/s, 1 page";
    }
}
