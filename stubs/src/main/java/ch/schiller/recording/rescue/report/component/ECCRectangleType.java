package ch.schiller.recording.rescue.report.component;

// Replacement for the missing library type ch.schiller.recording.rescue.report.component.ECCRectangleType, written
// from its callers: what a span of a resuscitation cycle shows (compression quality, pause, analysis, electrodes off).
public enum ECCRectangleType
{
    Adequate,
    Inaccurate,
    Bad,
    NoCompression,
    Analysis,
    ElectrodeDisconnected,
    None
}
