package ch.schiller.ecg.pdms.model;

// Stand-in for the missing library type ch.schiller.ecg.pdms.model.ESmokingStatus, written from its callers.
public enum ESmokingStatus
{
    Unknown, NonSmoker, FormerSmoker, Smoker
}
