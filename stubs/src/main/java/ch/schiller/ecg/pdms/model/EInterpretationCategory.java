package ch.schiller.ecg.pdms.model;

// Stand-in for the missing library type ch.schiller.ecg.pdms.model.EInterpretationCategory, written from its callers.
public enum EInterpretationCategory
{
    Undefined, Normal
}
