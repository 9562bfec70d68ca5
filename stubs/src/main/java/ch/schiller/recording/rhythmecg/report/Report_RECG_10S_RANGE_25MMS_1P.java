package ch.schiller.recording.rhythmecg.report;

// Stand-in for the missing library type ch.schiller.recording.rhythmecg.report.Report_RECG_10S_RANGE_25MMS_1P, written from its callers.
public class Report_RECG_10S_RANGE_25MMS_1P {
}
