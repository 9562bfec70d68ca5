package ch.schiller.ui.interpretationeditor;

// Stand-in for the missing library type ch.schiller.ui.interpretationeditor.InterpretationEditor, written from its callers.
public class InterpretationEditor {
}
