package ch.schiller.ui.interpretationeditor;

// Stand-in for the missing library type ch.schiller.ui.interpretationeditor.InterpretationDocument, written from its callers.
public class InterpretationDocument {
}
