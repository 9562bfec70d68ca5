package ch.schiller.ecg.pdms.model;

import java.time.Duration;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

// Stand-in for the missing library type ch.schiller.ecg.pdms.model.AuditMessageFactory, written from its callers:
// builds the audit log entries, stamped with the time, this device and the logged-in user.
public class AuditMessageFactory
{
    private final Supplier<String> deviceId;
    private final Supplier<String> user;

    public AuditMessageFactory(final Supplier<String> deviceId, final Supplier<String> user)
    {
        this.deviceId = deviceId;
        this.user = user;
    }

    private AuditMessage create(final String eventType, final String patientId, final String visitId, final String recordingId,
                                final String text)
    {
        final AuditMessage message = new AuditMessage();
        message.setTimestamp(ZonedDateTime.now());
        message.setEventType(eventType);
        message.setDeviceId(deviceId.get());
        message.setUserName(user.get());
        message.setPatientId(patientId);
        message.setVisitId(visitId);
        message.setRecordingId(recordingId);
        message.setMessage(text);
        return message;
    }

    private static String patientIdOf(final Visit visit)
    {
        return visit.getPatient() == null ? null : visit.getPatient().getPatientId();
    }

    private AuditMessage forRecording(final String eventType, final Recording recording, final String text)
    {
        final Visit visit = recording.getVisit();
        return create(eventType, visit == null ? null : patientIdOf(visit), visit == null ? null : visit.getVisitId(), recording.getId(),
                      text + ": " + recording.getRecordingType() + " of " + recording.getStartTime());
    }

    public AuditMessage createApplicationStartupMessage(final ZonedDateTime startup)
    {
        return create("ApplicationStartup", null, null, null, "Application started at " + startup);
    }

    public AuditMessage createApplicationShutdownMessage(final ZonedDateTime startup)
    {
        return create("ApplicationShutdown", null, null, null,
                      "Application stopped after " + Duration.between(startup, ZonedDateTime.now()).getSeconds() + " s (started at " + startup + ")");
    }

    public AuditMessage createLoginDeniedAuditMessage(final String principal, final String authenticationMode)
    {
        return create("LoginDenied", null, null, null, "Login denied for " + principal + " (" + authenticationMode + ")");
    }

    public AuditMessage createReportPrintedAuditMessage(final String recordingUUID, final String patientId, final String visitId,
                                                        final ZonedDateTime recordingStartTime, final ERecordingType recordingType,
                                                        final String reportFormat, final int pageCount)
    {
        return create("ReportPrinted", patientId, visitId, recordingUUID,
                      "Report printed: " + recordingType + " of " + recordingStartTime + ", " + reportFormat + ", " + pageCount + " page(s)");
    }

    public AuditMessage createReassignRecordingAuditMessage(final Recording recording, final Visit targetVisit)
    {
        return create("ReassignRecording", patientIdOf(targetVisit), targetVisit.getVisitId(), recording.getId(),
                      "Recording " + recording.getRecordingType() + " of " + recording.getStartTime() + " reassigned to visit " + targetVisit.getId());
    }

    /** One entry for each recording of the patient, then one for the patient. */
    public List<AuditMessage> createDeletePatientAuditMessage(final Patient patient)
    {
        final List<AuditMessage> messages = new ArrayList<>();
        for (final Visit visit : patient.getVisits())
        {
            for (final Recording recording : visit.getRecordings())
            {
                messages.add(forRecording("DeleteRecording", recording, "Recording deleted with its patient"));
            }
        }
        messages.add(create("DeletePatient", patient.getPatientId(), null, null, "Patient deleted: " + patient.getId()));
        return messages;
    }

    public AuditMessage createViewRecordingAuditMessage(final Recording recording)
    {
        return forRecording("ViewRecording", recording, "Recording viewed");
    }

    public AuditMessage createPdfExportMessage(final Recording recording)
    {
        return forRecording("PdfExport", recording, "Recording exported as PDF");
    }

    public AuditMessage createDeleteRecordingAuditMessage(final Recording recording)
    {
        return forRecording("DeleteRecording", recording, "Recording deleted");
    }

    public AuditMessage createMeasurementsChangedAuditMessage(final Recording recording)
    {
        return forRecording("MeasurementsChanged", recording, "Recording measurements changed");
    }

    public AuditMessage createNewInterpretationAuditMessage(final Recording recording)
    {
        return forRecording("NewInterpretation", recording, "New interpretation added");
    }

    public AuditMessage createRejectRecordingMessage(final Recording recording)
    {
        return forRecording("RejectRecording", recording, "Recording rejected");
    }

    public AuditMessage createUpdateRecordingMessage(final Recording recording)
    {
        return forRecording("UpdateRecording", recording, "Recording updated");
    }

    public AuditMessage createStoreRecordingAuditMessage(final Recording recording)
    {
        return forRecording("StoreRecording", recording, "Recording stored");
    }

    public AuditMessage createRecordingExportAuditMessage(final Recording recording)
    {
        return forRecording("ExportRecording", recording, "Recording exported");
    }

    public AuditMessage createUploadRecordingAuditMessage(final Recording recording)
    {
        return forRecording("UploadRecording", recording, "Recording uploaded to the server");
    }

    public AuditMessage createValidationRevalidationAuditMessage(final Recording recording)
    {
        return forRecording("ValidateRecording", recording, "Recording validated" + " (" + recording.getRecordingState() + ")");
    }

    public AuditMessage createStorePatientAuditMessage(final Patient patient)
    {
        return create("StorePatient", patient.getPatientId(), null, null, "Patient stored: " + patient.getId());
    }

    public AuditMessage createStorePatientOfflineAuditMessage(final Patient patient)
    {
        return create("StorePatientOffline", patient.getPatientId(), null, null, "Patient stored offline: " + patient.getId());
    }

    public AuditMessage createUpdatePatientAuditMessage(final Patient patient)
    {
        return create("UpdatePatient", patient.getPatientId(), null, null, "Patient updated: " + patient.getId());
    }

    public AuditMessage createUpdatePatientOfflineAuditMessage(final Patient patient)
    {
        return create("UpdatePatientOffline", patient.getPatientId(), null, null, "Patient updated offline: " + patient.getId());
    }

    public AuditMessage createStoreVisitAuditMessage(final Visit visit)
    {
        return create("StoreVisit", patientIdOf(visit), visit.getVisitId(), null, "Visit stored: " + visit.getId());
    }

    public AuditMessage createStoreVisitOfflineAuditMessage(final Visit visit)
    {
        return create("StoreVisitOffline", patientIdOf(visit), visit.getVisitId(), null, "Visit stored offline: " + visit.getId());
    }

    public AuditMessage createUpdateVisitAuditMessage(final Visit visit)
    {
        return create("UpdateVisit", patientIdOf(visit), visit.getVisitId(), null, "Visit updated: " + visit.getId());
    }

    public AuditMessage createUpdateVisitOfflineAuditMessage(final Visit visit)
    {
        return create("UpdateVisitOffline", patientIdOf(visit), visit.getVisitId(), null, "Visit updated offline: " + visit.getId());
    }

    public AuditMessage createStoreWorkItemAuditMessage(final WorkItem workItem)
    {
        return create("StoreWorkItem", workItem.getVisit() == null ? null : patientIdOf(workItem.getVisit()), workItem.getVisit() == null ? null : workItem.getVisit().getVisitId(), null, "Work item stored: job " + workItem.getJobId() + ", " + workItem.getRecordingType() + ", " + workItem.getState());
    }

    public AuditMessage createUpdateWorkItemAuditMessage(final WorkItem workItem)
    {
        return create("UpdateWorkItem", workItem.getVisit() == null ? null : patientIdOf(workItem.getVisit()), workItem.getVisit() == null ? null : workItem.getVisit().getVisitId(), null, "Work item updated: job " + workItem.getJobId() + ", " + workItem.getRecordingType() + ", " + workItem.getState());
    }

    public AuditMessage createCancelWorkItemAuditMessage(final WorkItem workItem)
    {
        return create("CancelWorkItem", workItem.getVisit() == null ? null : patientIdOf(workItem.getVisit()), workItem.getVisit() == null ? null : workItem.getVisit().getVisitId(), null, "Work item cancelled: job " + workItem.getJobId() + ", " + workItem.getRecordingType() + ", " + workItem.getState());
    }

    public AuditMessage createFinishWorkItemAuditMessage(final WorkItem workItem)
    {
        return create("FinishWorkItem", workItem.getVisit() == null ? null : patientIdOf(workItem.getVisit()), workItem.getVisit() == null ? null : workItem.getVisit().getVisitId(), null, "Work item finished: job " + workItem.getJobId() + ", " + workItem.getRecordingType() + ", " + workItem.getState());
    }
}
