package ch.schiller.recording;

// Stand-in for the missing library type ch.schiller.recording.IInterpretationEditorView, written from its callers.
public interface IInterpretationEditorView {
}
