package ch.schiller.recording.rescue.report.component;

// Stand-in for the missing library type ch.schiller.recording.rescue.report.component.ECCRectangleType, written from its callers.
public enum ECCRectangleType {
}
