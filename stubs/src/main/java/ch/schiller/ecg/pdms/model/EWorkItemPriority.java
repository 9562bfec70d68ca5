package ch.schiller.ecg.pdms.model;

// Stand-in for the missing library type ch.schiller.ecg.pdms.model.EWorkItemPriority, written from its callers.
public enum EWorkItemPriority
{
    UNDEFINED, LOW, MEDIUM, HIGH
}
