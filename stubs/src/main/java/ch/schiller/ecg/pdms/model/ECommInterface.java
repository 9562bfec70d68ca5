package ch.schiller.ecg.pdms.model;

// Stand-in for the missing library type ch.schiller.ecg.pdms.model.ECommInterface, written from its callers.
public enum ECommInterface
{
    Undefined
}
