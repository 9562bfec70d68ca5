package ch.schiller.ui.interpretationeditor;

// Stand-in for the missing library type ch.schiller.ui.interpretationeditor.InterpretationTextArea, written from its callers.
public class InterpretationTextArea {
}
