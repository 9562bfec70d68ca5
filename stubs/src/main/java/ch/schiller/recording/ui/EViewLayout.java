package ch.schiller.recording.ui;

// Stand-in for the missing library type ch.schiller.recording.ui.EViewLayout, written from its callers.
public enum EViewLayout {
}
