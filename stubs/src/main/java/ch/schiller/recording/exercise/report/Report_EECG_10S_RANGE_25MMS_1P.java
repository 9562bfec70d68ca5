package ch.schiller.recording.exercise.report;

import ch.schiller.reporting.IReportFormat;

import java.util.Locale;

// Replacement for the missing library type ch.schiller.recording.exercise.report.Report_EECG_10S_RANGE_25MMS_1P, written from its
// callers: the report format of a 10 s range of an exercise ECG (25 mm/s, 1 page).
public class Report_EECG_10S_RANGE_25MMS_1P implements IReportFormat
{
    @Override
    public String getKey()
    {
        return "EECG_10S_RANGE_25MMS_1P";
    }

    @Override
    public String getDisplayName(Locale locale)
    {
        return "Exercise 10 s, 25 mm/s, 1 page";
    }
}
