package ch.schiller.ecg.pdms.model.event.spirometry;

// Stand-in for the missing library type ch.schiller.ecg.pdms.model.event.spirometry.ESpirometryStandard, written from its callers.
public enum ESpirometryStandard
{
    International
}
