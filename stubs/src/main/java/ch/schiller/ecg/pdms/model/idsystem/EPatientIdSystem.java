package ch.schiller.ecg.pdms.model.idsystem;

// Stand-in for the missing library type ch.schiller.ecg.pdms.model.idsystem.EPatientIdSystem, written from its callers.
public enum EPatientIdSystem
{
    None
}
