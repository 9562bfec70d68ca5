package ch.schiller.ui.interpretationeditor;

// Stand-in for the missing library type ch.schiller.ui.interpretationeditor.InterpretationEditorModel, written from its callers.
public class InterpretationEditorModel {
}
