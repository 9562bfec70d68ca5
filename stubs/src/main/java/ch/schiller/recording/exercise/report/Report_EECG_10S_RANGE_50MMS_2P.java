package ch.schiller.recording.exercise.report;

// Stand-in for the missing library type ch.schiller.recording.exercise.report.Report_EECG_10S_RANGE_50MMS_2P, written from its callers.
public class Report_EECG_10S_RANGE_50MMS_2P {
}
