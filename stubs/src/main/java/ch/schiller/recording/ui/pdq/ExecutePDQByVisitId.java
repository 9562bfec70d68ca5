package ch.schiller.recording.ui.pdq;

import ch.schiller.ecg.pdms.model.Patient;
import ch.schiller.ecg.pdms.model.Visit;
import ch.schiller.recording.model.IPatientModel;
import ch.schiller.recording.model.IRecordingModel;
import ch.schiller.recording.model.IVisitModel;
import ch.schiller.services.pdq.AbstractPdqByVisitIdService;
import ch.schiller.services.pdq.EPDQMode;

import java.util.Optional;

import javafx.beans.property.ObjectProperty;

// Replacement for the missing library type ch.schiller.recording.ui.pdq.ExecutePDQByVisitId, written from its callers:
// runs a patient demographics query by visit id and, when a visit is found, fills the models with it and its patient.
public class ExecutePDQByVisitId
{
    private final AbstractPdqByVisitIdService service;
    private final IPatientModel patientModel;
    private final IVisitModel visitModel;
    private final IRecordingModel recordingModel;
    private final ObjectProperty<EPDQMode> pdqMode;

    public ExecutePDQByVisitId(AbstractPdqByVisitIdService service, IPatientModel patientModel, IVisitModel visitModel,
        IRecordingModel recordingModel, ObjectProperty<EPDQMode> pdqMode)
    {
        this.service = service;
        this.patientModel = patientModel;
        this.visitModel = visitModel;
        this.recordingModel = recordingModel;
        this.pdqMode = pdqMode;
        service.setOnSucceeded(event -> apply(service.getValue()));
    }

    public void execute(String visitId)
    {
        if (visitId == null || visitId.isBlank())
        {
            return;
        }
        service.visitIdProperty().set(visitId);
        service.restart();
    }

    private void apply(Optional<Visit> result)
    {
        if (result == null || result.isEmpty())
        {
            return;
        }
        final Visit visit = result.get();
        visitModel.fillModelWithVisitData(visit);
        final Patient patient = visit.getPatient();
        if (patient != null)
        {
            patientModel.fillModelWithPatientData(patient);
            recordingModel.recordingHeightProperty().set(patient.getHeight());
            recordingModel.recordingWeightProperty().set(patient.getWeight());
            recordingModel.recordingPacemakerProperty().set(patient.getPacemaker());
        }
        pdqMode.set(EPDQMode.PDQByVisitId);
    }
}
