package ch.schiller.ui.workflow.statemachine;

// Stand-in for the missing library type ch.schiller.ui.workflow.statemachine.InitialActivityType, written from its callers.
public interface InitialActivityType {
}
