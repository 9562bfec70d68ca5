/*
 * Starts a new-patient activity without reading the import model at all. The patient model is
 * filled with an empty Patient, and its data source is set to the SemaClient flag's integer value.
 */
package ch.schiller.semaft.app.statemachine.recordingimport;

import ch.schiller.ecg.pdms.model.EDataSourceFlag;
import ch.schiller.ecg.pdms.model.Patient;
import ch.schiller.recording.model.IPatientModel;
import ch.schiller.semaft.activity.importexport.imp.RecordingImportModel;
import ch.schiller.ui.workflow.statemachine.IActivityModelConverter;

public class RecordingImportToNewPatientConverter implements IActivityModelConverter<RecordingImportModel, IPatientModel>
{
    @Override
    public void convert(RecordingImportModel inputDataModel, IPatientModel outputDataModel)
    {
        outputDataModel.fillModelWithPatientData(new Patient());
        // This is set after the fill, so the source flag wins over whatever the empty Patient left
        // in the property.
        outputDataModel.patientDatasourceProperty().set(EDataSourceFlag.SemaClient.intValue());
    }
}
