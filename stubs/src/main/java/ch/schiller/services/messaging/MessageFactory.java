package ch.schiller.services.messaging;

import ch.schiller.ecg.fileformat.spi.model.RecordingData;
import ch.schiller.ecg.pdms.model.Patient;
import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.ecg.pdms.model.WorkItem;

// Replacement for the missing library type ch.schiller.services.messaging.MessageFactory, written from its callers: the
// messages about stored, changed and deleted patients, recordings and work items.
public final class MessageFactory
{
    private MessageFactory()
    {
    }

    public static Message<Patient> createPatientStoredMessage(final Patient patient)
    {
        return new Message<>(EMessageType.PatientStored, patient);
    }

    public static Message<Patient> createPatientUpdatedMessage(final Patient patient)
    {
        return new Message<>(EMessageType.PatientUpdated, patient);
    }

    public static Message<Patient> createPatientDeletedMessage(final Patient patient)
    {
        return new Message<>(EMessageType.PatientDeleted, patient);
    }

    public static Message<RecordingData> createRecordingStoredMessage(final RecordingData recordingData)
    {
        return new Message<>(EMessageType.RecordingStored, recordingData);
    }

    public static Message<Recording> createRecordingUpdatedMessage(final Recording recording)
    {
        return new Message<>(EMessageType.RecordingUpdated, recording);
    }

    public static Message<Recording> createRecordingDeletedMessage(final Recording recording)
    {
        return new Message<>(EMessageType.RecordingDeleted, recording);
    }

    public static Message<WorkItem> createWorkItemStoredMessage(final WorkItem workItem)
    {
        return new Message<>(EMessageType.WorkItemStored, workItem);
    }

    public static Message<WorkItem> createWorkItemUpdatedMessage(final WorkItem workItem)
    {
        return new Message<>(EMessageType.WorkItemUpdated, workItem);
    }

    public static Message<WorkItem> createWorkItemCancelledMessage(final WorkItem workItem)
    {
        return new Message<>(EMessageType.WorkItemCancelled, workItem);
    }

    public static Message<WorkItem> createWorkItemCompletedMessage(final WorkItem workItem)
    {
        return new Message<>(EMessageType.WorkItemCompleted, workItem);
    }

    public static Message<WorkItem> createWorkItemDeletedMessage(final WorkItem workItem)
    {
        return new Message<>(EMessageType.WorkItemDeleted, workItem);
    }
}
