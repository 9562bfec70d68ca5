package ch.schiller.ecg.pdms.model;

// Stand-in for the missing library type ch.schiller.ecg.pdms.model.EFileFormat, written from its callers.
public enum EFileFormat
{
    SEMA3, PDF, REF
}
