package ch.schiller.semaft.app.statemachine.patientsearch;

import ch.schiller.semaft.activity.externalrecorder.ExternalRecorderModel;
import ch.schiller.semaft.activity.patient.searchpatient.PatientSearchModel;
import ch.schiller.ui.workflow.statemachine.IActivityModelConverter;

/**
 * Passes the recorder commands on. They are not cleared in the search model after the hand-over.
 */
public class PatientSearchToExternalRecorderConverter implements IActivityModelConverter<PatientSearchModel, ExternalRecorderModel> {

    @Override
    public void convert(PatientSearchModel inputDataModel, ExternalRecorderModel outputDataModel) {
        outputDataModel.commandsProperty().set(inputDataModel.recorderCommandsProperty().get());
    }
}
