package ch.schiller.recording.spiro;

// Stand-in for the missing library type ch.schiller.recording.spiro.ESpirometryReportType, written from its callers.
public enum ESpirometryReportType {
}
