package ch.schiller.ecg;

// Stand-in for the missing library type ch.schiller.ecg.ELeadOrder, written from its callers: the
// order in which the limb leads are shown (standard: I, II, III, aVR, aVL, aVF; Cabrera: aVL, I,
// aVR, II, aVF, III).
public enum ELeadOrder
{
    STANDARD,
    CABRERA
}
