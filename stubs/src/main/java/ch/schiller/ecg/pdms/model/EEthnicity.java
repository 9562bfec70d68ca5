package ch.schiller.ecg.pdms.model;

// Stand-in for the missing library type ch.schiller.ecg.pdms.model.EEthnicity, written from its callers.
public enum EEthnicity
{
    Undefined, Caucasian, Black_African_American, Asian, Hispanic, Other
}
