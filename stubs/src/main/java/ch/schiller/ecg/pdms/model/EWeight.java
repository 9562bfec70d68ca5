package ch.schiller.ecg.pdms.model;

// Stand-in for the missing library type ch.schiller.ecg.pdms.model.EWeight, written from its callers.
public enum EWeight
{
    kg, lb
}
