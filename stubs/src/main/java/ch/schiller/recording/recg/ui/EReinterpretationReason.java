package ch.schiller.recording.recg.ui;

// Stand-in for the missing library type ch.schiller.recording.recg.ui.EReinterpretationReason, written from its callers.
public enum EReinterpretationReason {
}
