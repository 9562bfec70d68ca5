package ch.schiller.ecg.pdms.model;

// Stand-in for the missing library type ch.schiller.ecg.pdms.model.EWorkItemState, written from its callers.
public enum EWorkItemState
{
    Off, ToRecord, Recording, Finished, Canceled
}
