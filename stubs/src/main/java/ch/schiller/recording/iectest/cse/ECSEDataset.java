package ch.schiller.recording.iectest.cse;

// Replacement for the missing library type ch.schiller.recording.iectest.cse.ECSEDataset, written from its callers:
// the CSE data sets the CSE norm test plays: the artificial (MA) and the original (MO) multilead ECGs.
public enum ECSEDataset
{
    MA,
    MO
}
