package ch.schiller.reporting;

// Stand-in for the missing library type ch.schiller.reporting.ERhythmMode, written from its callers.
public enum ERhythmMode {
}
