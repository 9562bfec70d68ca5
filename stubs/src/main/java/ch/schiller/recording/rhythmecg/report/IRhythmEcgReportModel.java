package ch.schiller.recording.rhythmecg.report;

// Stand-in for the missing library type ch.schiller.recording.rhythmecg.report.IRhythmEcgReportModel, written from its callers.
public interface IRhythmEcgReportModel {
}
