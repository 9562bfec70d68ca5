package ch.schiller.ecg.pdms.model;

// Stand-in for the missing library type ch.schiller.ecg.pdms.model.EDataSourceFlag, written from its callers.
public enum EDataSourceFlag
{
    SemaClient, SemaServer
}
