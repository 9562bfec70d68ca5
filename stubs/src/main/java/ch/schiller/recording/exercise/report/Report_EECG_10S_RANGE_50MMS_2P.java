package ch.schiller.recording.exercise.report;

import ch.schiller.reporting.IReportFormat;

import java.util.Locale;

// Replacement for the missing library type ch.schiller.recording.exercise.report.Report_EECG_10S_RANGE_50MMS_2P, written from its
// callers: the report format of a 10 s range of an exercise ECG (50 mm/s, 2 pages).
public class Report_EECG_10S_RANGE_50MMS_2P implements IReportFormat
{
    @Override
    public String getKey()
    {
        return "EECG_10S_RANGE_50MMS_2P";
    }

    @Override
    public String getDisplayName(Locale locale)
    {
        return "Exercise 10 s, 50 mm/s, 2 pages";
    }
}
