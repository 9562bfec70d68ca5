package ch.schiller.ecg.pdms.model;

// Stand-in for the missing library type ch.schiller.ecg.pdms.model.EAdditionalDisease, written from its callers.
public enum EAdditionalDisease
{
    Undefined, Asthma, COPD
}
