package ch.schiller.recording.rhythmecg.report;

// Stand-in for the missing library type ch.schiller.recording.rhythmecg.report.RhythmEcgReportModel, written from its callers.
public class RhythmEcgReportModel {
}
