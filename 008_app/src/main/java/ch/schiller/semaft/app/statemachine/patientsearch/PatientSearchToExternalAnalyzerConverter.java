package ch.schiller.semaft.app.statemachine.patientsearch;

import ch.schiller.semaft.activity.externalanalyzer.ExternalAnalyzerModel;
import ch.schiller.semaft.activity.patient.searchpatient.PatientSearchModel;
import ch.schiller.ui.workflow.statemachine.IActivityModelConverter;

/**
 * Passes the analyzer commands on. The search model keeps its own value, so the commands stay set
 * there.
 */
public class PatientSearchToExternalAnalyzerConverter implements IActivityModelConverter<PatientSearchModel, ExternalAnalyzerModel> {

    @Override
    public void convert(PatientSearchModel inputDataModel, ExternalAnalyzerModel outputDataModel) {
        outputDataModel.commandsProperty().set(inputDataModel.analyzerCommandsProperty().get());
    }
}
