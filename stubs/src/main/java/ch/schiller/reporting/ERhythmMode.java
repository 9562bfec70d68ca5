package ch.schiller.reporting;

// Replacement for the missing library type ch.schiller.reporting.ERhythmMode, written from its callers.
// How rhythm strips are laid out in reports: one after the other, or all leads at the same time.
public enum ERhythmMode
{
    Sequential,
    Simultaneous
}
