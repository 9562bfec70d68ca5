/*
 * Loads the work item selected in the worklist manager into the full work item model. Its visit
 * and that visit's patient are loaded along with it.
 */
package ch.schiller.semaft.app.statemachine.worklist.manager;

import ch.schiller.ecg.pdms.model.WorkItem;
import ch.schiller.recording.model.FullWorkitemModel;
import ch.schiller.semaft.activity.worklist.manager.WorklistManagerModel;
import ch.schiller.ui.workflow.statemachine.IActivityModelConverter;

public final class WorklistManagerToViewWorkitemConverter implements IActivityModelConverter<WorklistManagerModel, FullWorkitemModel> {
    @Override
    public void convert(WorklistManagerModel inputDataModel, FullWorkitemModel outputDataModel) {
        // The selection and its visit must be non-null, because the getVisit() chains below
        // dereference both.
        final WorkItem selectedWorkitem = inputDataModel.selectedWorkitemProperty().get();
        outputDataModel.fillModelWithWorkitemData(selectedWorkitem);
        outputDataModel.fillModelWithVisitData(selectedWorkitem.getVisit());
        outputDataModel.fillModelWithPatientData(selectedWorkitem.getVisit().getPatient());
    }
}
