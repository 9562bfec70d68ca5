/*
 * Sets up the new work item model from a freshly constructed WorkItem. The worklist manager model
 * is passed in but nothing is read from it, so each conversion starts from the same default item.
 */
package ch.schiller.semaft.app.statemachine.worklist.manager;

import ch.schiller.ecg.pdms.model.WorkItem;
import ch.schiller.semaft.activity.worklist.manager.WorklistManagerModel;
import ch.schiller.semaft.activity.worklist.manager.newworkitem.NewWorkitemModel;
import ch.schiller.ui.workflow.statemachine.IActivityModelConverter;

public final class WorklistManagerToNewWorkitemConverter implements IActivityModelConverter<WorklistManagerModel, NewWorkitemModel> {
    @Override
    public void convert(WorklistManagerModel inputDataModel, NewWorkitemModel outputDataModel) {
        outputDataModel.fillModelWithWorkitemData(new WorkItem());//passing a new workitem ensures we get an empty one
    }
}
