package ch.schiller.ecg.pdms.model;

// Stand-in for the missing library type ch.schiller.ecg.pdms.model.ESpeed, written from its callers.
public enum ESpeed
{
    kmh, mph
}
