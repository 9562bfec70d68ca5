package ch.schiller.ecg.pdms.model.filter;

// Stand-in for the missing library type ch.schiller.ecg.pdms.model.filter.EApplicableFilter, written from its callers.
public enum EApplicableFilter
{
    OFF, LP_25HZ, LP_40HZ, LP_150HZ, RNSF
}
