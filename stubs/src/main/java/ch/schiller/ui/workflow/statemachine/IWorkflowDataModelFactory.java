package ch.schiller.ui.workflow.statemachine;

import ch.schiller.ui.workflow.ActivityType;
import ch.schiller.ui.workflow.WorkflowDataModel;

// Replacement for the missing library type ch.schiller.ui.workflow.statemachine.IWorkflowDataModelFactory,
// written from its callers. Creates the data model of an activity type; the state machine looks it up.
public interface IWorkflowDataModelFactory
{
    WorkflowDataModel createDataModel(ActivityType type);
}
