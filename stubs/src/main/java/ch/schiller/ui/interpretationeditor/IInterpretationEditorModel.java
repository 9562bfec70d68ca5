package ch.schiller.ui.interpretationeditor;

// Stand-in for the missing library type ch.schiller.ui.interpretationeditor.IInterpretationEditorModel, written from its callers.
public interface IInterpretationEditorModel {
}
