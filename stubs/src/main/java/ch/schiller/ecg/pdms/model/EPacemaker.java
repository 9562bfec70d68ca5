package ch.schiller.ecg.pdms.model;

// Stand-in for the missing library type ch.schiller.ecg.pdms.model.EPacemaker, written from its callers.
public enum EPacemaker
{
    Unknown, No, Yes
}
