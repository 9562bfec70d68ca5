package ch.schiller.ecg.pdms.model;

// Stand-in for the missing library type ch.schiller.ecg.pdms.model.EGender, written from its callers.
public enum EGender
{
    Undefined, Male, Female
}
