package ch.schiller.ui.workflow.statemachine;

// Stand-in for the missing library type ch.schiller.ui.workflow.statemachine.StateMachine, written from its callers.
public class StateMachine {
}
