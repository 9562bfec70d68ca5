package ch.schiller.ui.workflow;

// Replacement for the missing library type ch.schiller.ui.workflow.WorkflowDataModel, written from its callers.
// The data model of an activity; the state machine creates one per activity.
public interface WorkflowDataModel
{
    void reset();
}
