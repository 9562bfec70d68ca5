package ch.schiller.recording.recg.ui;

// Stand-in for the missing library type ch.schiller.recording.recg.ui.ReinterpretationInfo, written from its callers.
public class ReinterpretationInfo {
}
