package ch.schiller.ui.interpretationeditor;

// Stand-in for the missing library type ch.schiller.ui.interpretationeditor.InterpretationTemplate, written from its callers.
public class InterpretationTemplate {
}
