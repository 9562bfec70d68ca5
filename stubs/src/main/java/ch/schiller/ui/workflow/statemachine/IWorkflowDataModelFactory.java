package ch.schiller.ui.workflow.statemachine;

// Stand-in for the missing library type ch.schiller.ui.workflow.statemachine.IWorkflowDataModelFactory, written from its callers.
public interface IWorkflowDataModelFactory {
}
