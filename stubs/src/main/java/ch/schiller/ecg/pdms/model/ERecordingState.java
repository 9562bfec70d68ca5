package ch.schiller.ecg.pdms.model;

// Stand-in for the missing library type ch.schiller.ecg.pdms.model.ERecordingState, written from its callers.
public enum ERecordingState
{
    Stored, Edited, Validated, Revalidated, Rejected
}
