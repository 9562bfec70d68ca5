package ch.schiller.services.messaging;

// Replacement for the missing library type ch.schiller.services.messaging.EMessageType, written from its callers: what
// happened to the message's payload.
public enum EMessageType
{
    PatientStored,
    PatientUpdated,
    PatientDeleted,
    RecordingStored,
    RecordingUpdated,
    RecordingDeleted,
    WorkItemStored,
    WorkItemUpdated,
    WorkItemCancelled,
    WorkItemCompleted,
    WorkItemDeleted
}
