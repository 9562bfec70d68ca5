package ch.schiller.semaft.app.statemachine.worklist.recorder;

import ch.schiller.ecg.pdms.model.WorkItem;
import ch.schiller.semaft.activity.patient.editpatient.EditPatientModel;
import ch.schiller.semaft.activity.worklist.recorder.WorklistRecorderModel;
import ch.schiller.ui.workflow.statemachine.IActivityModelConverter;

public class WorklistRecorderToEditPatientConverter implements IActivityModelConverter<WorklistRecorderModel, EditPatientModel> {
    @Override
    public void convert(WorklistRecorderModel inputDataModel, EditPatientModel outputDataModel) {
        // The selected item must be a WorkItem with a visit. Otherwise the chained
        // calls throw.
        outputDataModel.fillModelWithPatientData(inputDataModel.selectedWorkitemProperty().get().getVisit().getPatient());
    }
}
