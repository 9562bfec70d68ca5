package ch.schiller.ecg.pdms.model.event.spirometry;

// Stand-in for the missing library type ch.schiller.ecg.pdms.model.event.spirometry.ESpirometryMVVFormula, written from its callers.
public enum ESpirometryMVVFormula
{
    _35_TIMES_FEV1, _40_TIMES_FEV1
}
