package ch.schiller.ui.workflow.statemachine;

// Stand-in for the missing library type ch.schiller.ui.workflow.statemachine.IActivityModelConverter, written from its callers.
public interface IActivityModelConverter<T, U> {
}
