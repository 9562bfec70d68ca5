package ch.schiller.recording.rhythmecg.report;

// Stand-in for the missing library type ch.schiller.recording.rhythmecg.report.Report_RECG_10S_RANGE_50MMS_2P, written from its callers.
public class Report_RECG_10S_RANGE_50MMS_2P {
}
