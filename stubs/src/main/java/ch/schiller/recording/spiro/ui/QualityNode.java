package ch.schiller.recording.spiro.ui;

// Stand-in for the missing library type ch.schiller.recording.spiro.ui.QualityNode, written from its callers.
public class QualityNode {
}
