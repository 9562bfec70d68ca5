package ch.schiller.ecg.pdms.model;

// Stand-in for the missing library type ch.schiller.ecg.pdms.model.EConsciousness, written from its callers.
public enum EConsciousness
{
    Undefined
}
