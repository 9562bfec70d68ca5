package ch.schiller.ui.workflow.statemachine;

import ch.schiller.ui.workflow.WorkflowDataModel;

// Replacement for the missing library type ch.schiller.ui.workflow.statemachine.ResetInputConverter,
// written from its callers. Hands nothing over and clears the model of the activity left.
public class ResetInputConverter implements IActivityModelConverter<WorkflowDataModel, WorkflowDataModel>
{
    @Override
    public void convert(WorkflowDataModel inputDataModel, WorkflowDataModel outputDataModel)
    {
        if (inputDataModel != null) {
            inputDataModel.reset();
        }
    }
}
