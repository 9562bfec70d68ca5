package ch.schiller.recording.ui.pdq;

import ch.schiller.ecg.pdms.model.Patient;
import ch.schiller.recording.model.IPatientModel;
import ch.schiller.recording.model.IRecordingModel;
import ch.schiller.services.pdq.AbstractPdqByPatientIdService;
import ch.schiller.services.pdq.EPDQMode;

import java.util.Optional;

import javafx.beans.property.ObjectProperty;

// Replacement for the missing library type ch.schiller.recording.ui.pdq.ExecutePDQbyPatientId, written from its callers:
// runs a patient demographics query by patient id and, when a patient is found, fills the models with it.
public class ExecutePDQbyPatientId
{
    private final AbstractPdqByPatientIdService service;
    private final IPatientModel patientModel;
    private final IRecordingModel recordingModel;
    private final ObjectProperty<EPDQMode> pdqMode;

    public ExecutePDQbyPatientId(AbstractPdqByPatientIdService service, IPatientModel patientModel, IRecordingModel recordingModel,
        ObjectProperty<EPDQMode> pdqMode)
    {
        this.service = service;
        this.patientModel = patientModel;
        this.recordingModel = recordingModel;
        this.pdqMode = pdqMode;
        service.setOnSucceeded(event -> apply(service.getValue()));
    }

    public void execute(String patientId)
    {
        if (patientId == null || patientId.isBlank())
        {
            return;
        }
        service.patientIdProperty().set(patientId);
        service.restart();
    }

    private void apply(Optional<Patient> result)
    {
        if (result == null || result.isEmpty())
        {
            return;
        }
        final Patient patient = result.get();
        patientModel.fillModelWithPatientData(patient);
        recordingModel.recordingHeightProperty().set(patient.getHeight());
        recordingModel.recordingWeightProperty().set(patient.getWeight());
        recordingModel.recordingPacemakerProperty().set(patient.getPacemaker());
        pdqMode.set(EPDQMode.PDQByPatientId);
    }
}
