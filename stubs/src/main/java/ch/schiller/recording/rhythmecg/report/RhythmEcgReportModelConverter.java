package ch.schiller.recording.rhythmecg.report;

// Stand-in for the missing library type ch.schiller.recording.rhythmecg.report.RhythmEcgReportModelConverter, written from its callers.
public class RhythmEcgReportModelConverter {
}
