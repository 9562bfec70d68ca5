package ch.schiller.ui.workflow.statemachine;

// Stand-in for the missing library type ch.schiller.ui.workflow.statemachine.Transition, written from its callers.
public class Transition {
}
