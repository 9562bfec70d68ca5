package ch.schiller.recording.spiro;

// Replacement for the missing library type ch.schiller.recording.spiro.ESpirometryReportType, written from its callers.
// Which trials a spirometry report shows: the best one, or all.
public enum ESpirometryReportType
{
    Best,
    All
}
