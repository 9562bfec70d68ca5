package ch.schiller.ecg.pdms.model;

// Stand-in for the missing library type ch.schiller.ecg.pdms.model.EHeight, written from its callers.
public enum EHeight
{
    cm, inch
}
